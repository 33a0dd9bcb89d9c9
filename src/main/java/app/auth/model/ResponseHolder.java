/*
 * Models a nested response as mutable beans. ResponseHolder holds a ResponseBody, which pairs a
 * message with a ResponseResult of code, msg and ResultData, and ResultData holds a list of
 * ResultItem name, type and value strings. No constructor fills any field, so every reference
 * starts null, and each level must be created with new and linked through its setter. Reading an
 * item takes getResponse().getResult().getData().getItems(), and any step may return null. Every
 * getter and setter catches any Throwable and reports it through ExceptionReporter, and the
 * getters then return null.
 */
package app.auth.model;

import java.util.List;

import app.monitor.ExceptionReporter;

public class ResponseHolder {
    /**
     * Null until setResponse is called; the holder never creates a body of its own.
     */
    private ResponseBody response;

    public ResponseBody getResponse() {
        try {
            return this.response;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
            return null;
        }
    }

    public void setResponse(ResponseBody response2) {
        try {
            this.response = response2;
        } catch (Throwable th) {
            ExceptionReporter.report(th);
        }
    }

    /**
     * message sits beside result at the body level and is separate from the msg inside
     * ResponseResult; nothing keeps the two in step.
     */
    public static class ResponseBody {
        private ResponseResult result;
        private String message;

        /**
         * code, msg and data are set independently, so a result can carry a code while its data is
         * null.
         */
        public static class ResponseResult {
            private String code;
            private ResultData data;
            private String msg;

            public static class ResultData {
                /**
                 * Holds whatever list setItems was given; it can be null or empty, and callers
                 * iterating it need to handle both cases.
                 */
                private List<ResultItem> items;

                /**
                 * All three parts are plain strings; nothing checks that value matches type or
                 * that names are unique within the list.
                 */
                public static class ResultItem {
                    private String name;
                    private String type;
                    private String value;

                    public String getName() {
                        try {
                            return this.name;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                            return null;
                        }
                    }

                    public String getValue() {
                        try {
                            return this.value;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                            return null;
                        }
                    }

                    public String getType() {
                        try {
                            return this.type;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                            return null;
                        }
                    }

                    /**
                     * Setters accept null and overwrite unconditionally, unlike
                     * AuthResult.setCarrierData, which skips empty values.
                     */
                    public void setName(String name2) {
                        try {
                            this.name = name2;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                        }
                    }

                    public void setValue(String value2) {
                        try {
                            this.value = value2;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                        }
                    }

                    public void setType(String type2) {
                        try {
                            this.type = type2;
                        } catch (Throwable th) {
                            ExceptionReporter.report(th);
                        }
                    }
                }

                public List<ResultItem> getItems() {
                    try {
                        return this.items;
                    } catch (Throwable th) {
                        ExceptionReporter.report(th);
                        return null;
                    }
                }

                public void setItems(List<ResultItem> items2) {
                    try {
                        // Stores the caller's list reference itself, so later additions or
                        // removals on that list show up through getItems.
                        this.items = items2;
                    } catch (Throwable th) {
                        ExceptionReporter.report(th);
                    }
                }
            }

            public String getCode() {
                try {
                    return this.code;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                    return null;
                }
            }

            public String getMsg() {
                try {
                    return this.msg;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                    return null;
                }
            }

            /**
             * Null until setData is called, even when code and msg are already set.
             */
            public ResultData getData() {
                try {
                    return this.data;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                    return null;
                }
            }

            public void setCode(String code2) {
                try {
                    this.code = code2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }

            public void setMsg(String msg2) {
                try {
                    this.msg = msg2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }

            public void setData(ResultData data2) {
                try {
                    this.data = data2;
                } catch (Throwable th) {
                    ExceptionReporter.report(th);
                }
            }
        }

        public String getMessage() {
            try {
                return this.message;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
                return null;
            }
        }

        public ResponseResult getResult() {
            try {
                return this.result;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
                return null;
            }
        }

        public void setMessage(String message2) {
            try {
                this.message = message2;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
            }
        }

        /**
         * Replaces the whole result object, so the earlier code, msg and data are dropped unless
         * the new result carries them.
         */
        public void setResult(ResponseResult result2) {
            try {
                this.result = result2;
            } catch (Throwable th) {
                ExceptionReporter.report(th);
            }
        }
    }
}
