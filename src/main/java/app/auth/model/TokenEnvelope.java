/*
 * Models a two-part token reply: a TokenResult carrying a message and a ResultDetail, and a
 * ResponseStatus carrying a numeric code with message, data and extra strings. The ResultDetail
 * adds a key, a value and a DetailItems wrapper around a list of DetailItem entries, each with
 * label, kind and data strings. The deepest values are reached by getResult, getDetail, getItems
 * and getEntries, and then by indexing the list. Nothing is validated or defaulted, so any level
 * left unset reads back as null and must be checked before descending. Every accessor catches
 * Throwable, reports it to ExceptionReporter and returns null, or -1 for the int code.
 */
package app.auth.model;

import java.util.List;

import app.monitor.ExceptionReporter;

public class TokenEnvelope {

    /**
     * The result and response fields are set independently; either can be present without the
     * other.
     */
    private TokenResult result;

    /**
     * Null when no status was set, and getResponse then returns null, so reading getCode needs a
     * null check first.
     */
    private ResponseStatus response;

    public TokenResult getResult() {
        try {
            return result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public ResponseStatus getResponse() {
        try {
            return response;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
            return null;
        }
    }

    public void setResult(TokenResult result) {
        try {
            this.result = result;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    public void setResponse(ResponseStatus response) {
        try {
            this.response = response;
        } catch (Throwable e) {
            ExceptionReporter.report(e);
        }
    }

    /**
     * The message-plus-detail half of the envelope. It has no toString, so logging it prints only
     * the default class name and hash.
     */
    public static class TokenResult {

        private ResultDetail detail;

        private String message;

        public String getMessage() {
            try {
                return message;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public ResultDetail getDetail() {
            try {
                return detail;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public void setMessage(String message) {
            try {
                this.message = message;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        /**
         * The setter for the detail field is named setResult, not setDetail; it is the only way to
         * change what getDetail returns.
         */
        public void setResult(ResultDetail detail) {
            try {
                this.detail = detail;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        /**
         * The key and value are plain strings stored alongside items; nothing ties the items list
         * to the key or value.
         */
        public static class ResultDetail {

            private String key;

            private String value;

            private DetailItems items;

            public String getKey() {
                try {
                    return key;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public String getValue() {
                try {
                    return value;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            /**
             * Returns the DetailItems wrapper, not the list; the list itself comes from getEntries
             * on the wrapper.
             */
            public DetailItems getItems() {
                try {
                    return items;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                    return null;
                }
            }

            public void setKey(String key) {
                try {
                    this.key = key;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public void setValue(String value) {
                try {
                    this.value = value;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public void setItems(DetailItems items) {
                try {
                    this.items = items;
                } catch (Throwable e) {
                    ExceptionReporter.report(e);
                }
            }

            public static class DetailItems {

                /**
                 * Null until setEntries is called; an empty list and a null list are different
                 * states that callers must tell apart.
                 */
                private List<DetailItem> entries;

                public List<DetailItem> getEntries() {
                    try {
                        return entries;
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                        return null;
                    }
                }

                /**
                 * Stores the caller's list reference itself, so later changes made through that
                 * list, or through the one getEntries returns, are visible through this object.
                 */
                public void setEntries(List<DetailItem> entries) {
                    try {
                        this.entries = entries;
                    } catch (Throwable e) {
                        ExceptionReporter.report(e);
                    }
                }

                /**
                 * One entry of the list; label, kind and data are free-form strings with no
                 * parsing or checks.
                 */
                public static class DetailItem {

                    private String label;

                    private String kind;

                    private String data;

                    public String getLabel() {
                        try {
                            return label;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                            return null;
                        }
                    }

                    public String getKind() {
                        try {
                            return kind;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                            return null;
                        }
                    }

                    /**
                     * This data field is a String, unlike the object-valued data fields in the
                     * other response models.
                     */
                    public String getData() {
                        try {
                            return data;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                            return null;
                        }
                    }

                    public void setLabel(String label) {
                        try {
                            this.label = label;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                        }
                    }

                    public void setKind(String kind) {
                        try {
                            this.kind = kind;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                        }
                    }

                    public void setData(String data) {
                        try {
                            this.data = data;
                        } catch (Throwable e) {
                            ExceptionReporter.report(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * The status half of the envelope. The code is a primitive int, so an unset status reads as 0,
     * and data and extra are plain strings, not nested objects.
     */
    public static class ResponseStatus {

        private int code;

        private String message;

        private String data;

        private String extra;

        /**
         * Returns the stored code; -1 comes only from the catch branch, while a never-set code
         * gives 0.
         */
        public int getCode() {
            try {
                return code;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return -1;
            }
        }

        public String getMessage() {
            try {
                return message;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getData() {
            try {
                return data;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public String getExtra() {
            try {
                return extra;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
                return null;
            }
        }

        public void setCode(int code) {
            try {
                this.code = code;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setMessage(String message) {
            try {
                this.message = message;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setData(String data) {
            try {
                this.data = data;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }

        public void setExtra(String extra) {
            try {
                this.extra = extra;
            } catch (Throwable e) {
                ExceptionReporter.report(e);
            }
        }
    }
}
