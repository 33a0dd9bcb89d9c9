/*
 * Abstract base for three asynchronous requests, for an SMS code, a verification and a token. Each
 * takes a TokenResult as input and answers through a ResultCallback whose failure type is
 * ManagerResult. The base keeps the token, appId and timeout that subclasses read; the timeout
 * starts at 5000 ms and only positive values replace it. ExpiringToken and FullResult are
 * read-only results and TokenResult is the input; each is created through a builder whose static
 * accessors its private constructor uses to copy the fields. Apart from the empty builder
 * constructors, each method and constructor catches any Throwable, reports it and returns null, -1
 * or nothing.
 */
package app.auth.request;

import app.monitor.ExceptionReporter;
import app.manager.result.ManagerResult;

public abstract class AuthRequest {

    /**
     * Volatile, so values written by setCredentials or setTimeoutMs on one thread are seen by
     * request code on another. These fields are also public and can be written directly.
     */
    public volatile String token;
    public volatile String appId;
    public volatile long timeoutMs;

    /**
     * On success this delivers an ExpiringToken; on failure, a ManagerResult.
     */
    public abstract void requestSmsCode(ResultCallback<ExpiringToken, ManagerResult> resultCallback, TokenResult tokenResult);

    /**
     * On success this delivers a FullResult carrying operator, token and expiry.
     */
    public abstract void requestVerify(ResultCallback<FullResult, ManagerResult> resultCallback, TokenResult tokenResult);

    /**
     * Same callback types as requestVerify.
     */
    public abstract void requestToken(ResultCallback<FullResult, ManagerResult> resultCallback, TokenResult tokenResult);

    public AuthRequest() {
        try {
            this.timeoutMs = 5000L;  // Default timeout
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * Holds a token and its expiry, set once by the constructor and exposed only through getters.
     */
    public static class ExpiringToken {
        private long expiry;
        private String token;

        /**
         * Private, so instances come only from ExpiringTokenBuilder.build, which passes itself.
         * The fields are copied, so later builder changes do not alter this object.
         */
        private ExpiringToken(ExpiringTokenBuilder builder) {
        try {
            this.token = ExpiringTokenBuilder.tokenOf(builder);
            this.expiry = ExpiringTokenBuilder.expiryOf(builder);
		}catch(Throwable e){
			ExceptionReporter.report(e);
		}
        }

        public static ExpiringTokenBuilder newBuilder() {
        try {
            return new ExpiringTokenBuilder();
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }

        public String getToken() {
        try {
            return this.token;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }

        public long getExpiry() {
        try {
            return this.expiry;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return -1;
		}
        }

        /**
         * Fields start at null and 0, so an unset expiry reads as 0. For example,
         * newBuilder().setToken(t).setExpiry(60000L).build() gives getToken() t and getExpiry()
         * 60000.
         */
        public static final class ExpiringTokenBuilder {
            private long expiry;
            private String token;

            private ExpiringTokenBuilder() {
            }

            public final ExpiringToken build() {
                try {
                    return new ExpiringToken(this);
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }

            public final ExpiringTokenBuilder setExpiry(long expiry) {
                try {
                    this.expiry = expiry;
                    return this;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }

            public final ExpiringTokenBuilder setToken(String token) {
                try {
                    this.token = token;
                    return this;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }


           /**
            * A null builder throws inside; the exception is reported and the method gives -1.
            * tokenOf gives null in the same case.
            */
           public static long expiryOf(final ExpiringTokenBuilder builder) {
		try{	
                return builder.expiry;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return -1;
		}
        }

        public static String tokenOf(final ExpiringTokenBuilder builder) {
		try{	
                return builder.token;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }
        
        }
    }

    /**
     * Like ExpiringToken plus the operator, filled once from FullResultBuilder and read through
     * getters.
     */
    public static class FullResult {
        private String operator;
        private String token;
        private long expiry;

        /**
         * Copies all three fields through the builder's static accessors; unset fields stay null
         * or 0.
         */
        private FullResult(FullResultBuilder builder) {
		try{
                this.token = FullResult.FullResultBuilder.tokenOf(builder);
               this.operator = FullResult.FullResultBuilder.operatorOf(builder);
                this.expiry = FullResult.FullResultBuilder.expiryOf(builder);
		}catch(Throwable e){
			ExceptionReporter.report(e);
		}
        }

        public static FullResultBuilder newBuilder() {
		try{
                return new FullResultBuilder();
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }
        
        public String getToken() {
		try{
                return this.token;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }
        
        public String getOperator() {
		try{
                return this.operator;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
        }
        
         public long getExpiry() {
		try{
                return this.expiry;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return -1;
		}
        }

        /**
         * Setters return this for chaining. build can be called repeatedly: each call copies the
         * current values into a new FullResult, so setting a field afterwards affects only later
         * results.
         */
        public static final class FullResultBuilder {
            private String token;
            private String operator;
            private long expiry;

            private FullResultBuilder() {
            }

            public final FullResultBuilder setToken(String token) {
		try{
                this.token = token;
                return this;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }
            
            public final FullResultBuilder setOperator(String operator) {
		try{
                this.operator = operator;
                return this;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }
            
            public final FullResultBuilder setExpiry(long expiry) {
		try{
                this.expiry = expiry;
                return this;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }

            public final FullResult build() {
		try{
                return new FullResult(this);
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }
            
            /**
             * Static accessors used by the private FullResult constructor. A null builder yields
             * null or -1 after the exception is reported.
             */
            public static String tokenOf(final FullResultBuilder builder) {
		try{
                return builder.token;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }

            public static String operatorOf(final FullResultBuilder builder) {
		try{
                return builder.operator;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return null;
		}
            }

            public static long expiryOf(final FullResultBuilder builder) {
		try{	
                return builder.expiry;
		}catch(Throwable e){
			ExceptionReporter.report(e);
			return -1;
		}
            }
        }
    }

    /**
     * The input passed to each request method. Unlike the two result types, its fields are public,
     * so a built instance can still be changed afterwards.
     */
    public static class TokenResult {
        public String operator;
        public String token;

        /**
         * Copies token and operator from the builder; unset values stay null.
         */
        private TokenResult(TokenResultBuilder builder) {
        try{
            this.token = TokenResultBuilder.tokenOf(builder);
            this.operator = TokenResultBuilder.operatorOf(builder);
        }catch(Throwable e){
        	ExceptionReporter.report(e);
        }
        }

        public static TokenResultBuilder newBuilder() {
        try{
            return new TokenResultBuilder();
        }catch(Throwable e){
        	ExceptionReporter.report(e);
        	return null;
        }
        }

        public String getToken() {
        try{
            return this.token;
        }catch(Throwable e){
        	ExceptionReporter.report(e);
        	return null;
        }
        }

        public String getOperator() {
        try{
            return this.operator;
        }catch(Throwable e){
        	ExceptionReporter.report(e);
        	return null;
        }
        }

        /**
         * Same chained-setter pattern as the other builders, without an expiry.
         */
        public static final class TokenResultBuilder {
            private String operator;
            private String token;

            private TokenResultBuilder() {
            }

            public final TokenResultBuilder setToken(String token) {
            try{
                this.token = token;
                return this;
            }catch(Throwable e){
            	ExceptionReporter.report(e);
            	return null;
            }
            }

            public final TokenResultBuilder setOperator(String operator) {
            try{
                this.operator = operator;
                return this;
            }catch(Throwable e){
            	ExceptionReporter.report(e);
            	return null;
            }
            }

            public final TokenResult build() {
            try{
                return new TokenResult(this);
            }catch(Throwable e){
            	ExceptionReporter.report(e);
            	return null;
            }
            }

            public static String tokenOf(final TokenResultBuilder builder) {
            try{
                return builder.token;
            }catch(Throwable e){
            	ExceptionReporter.report(e);
            	return null;
            }
            }

            public static String operatorOf(final TokenResultBuilder builder) {
            try{
                return builder.operator;
            }catch(Throwable e){
            	ExceptionReporter.report(e);
            	return null;
            }
            }
        }
    }

   /**
    * Stores both values as given, null included, replacing the previous pair.
    */
   public void setCredentials(String token, String appId) {
    try{
        this.token = token;
        this.appId = appId;
    }catch(Throwable e){
    	ExceptionReporter.report(e);
    }
}

/**
 * Zero or negative values are ignored and the current timeout is kept: after setTimeoutMs(0) it is
 * still 5000 if it was never changed before.
 */
public void setTimeoutMs(long timeoutMs) {
    try{
        if (timeoutMs > 0) {
            this.timeoutMs = timeoutMs;
        }
   }catch(Throwable e){
   	ExceptionReporter.report(e);
   }
}

/**
 * Returns the last value written to the public token field, whether through setCredentials or
 * directly.
 */
public String getToken() {
    try{
        return token;
    }catch(Throwable e){
    	ExceptionReporter.report(e);
    	return null;
    }
}

/**
 * Returns appId as last written, through setCredentials or directly.
 */
public String getAppId() {
    try{
        return appId;
    }catch(Throwable e){
    	ExceptionReporter.report(e);
    	return null;
    }
}
}
