/*
 * Base for decoded server error bodies. The JSON decoder fills message, reason, server_time and
 * code, and each subclass fixes a TYPE and a string resource for user-facing text. CLASS_MAP maps
 * numeric server codes to subclasses, so a caller can pick which class to decode an error into.
 * Codes without an entry, such as 4, map to nothing. NetworkError and ErrorUnknown have no code in
 * the map.
 */
package com.sydato.android.app.api;

import com.google.gson.annotations.SerializedName;
import com.sydato.android.R;
import com.sydato.android.app.api.connection.ConnectionSync;

import java.util.HashMap;
import java.util.Map;

/**
 * The network response for all errors.
 */
public abstract class ErrorResponse implements ServerResponse {
    //Note: maintain this list so we can fine-tune message from the app
    private static final Map<Integer, Class> CLASS_MAP = new HashMap<Integer, Class>() {{
        // Double-brace initialization creates an anonymous HashMap subclass. Insertion order does
        // not matter; code 4 has no entry.
        put(1, ErrorInvalidMethod.class);
        put(2, ErrorInvalidInput.class);
        put(3, ErrorNotAuthorized.class);
        put(5, ErrorInvalidCredentials.class);
        put(6, ErrorAlreadyExists.class);
        put(7, ErrorDoesNotExist.class);
        put(9, ErrorDoesNotExistData.class);
        put(8, ErrorNoPermission.class);
        put(10, ErrorAlreadyExistsData.class);
    } };

    /**
     * Get the specific error class for the given error code, if available
     * This will allow us to fine-tune error messages in the app
     * @param code the error code
     * @return the class for the code or null
     */
    public static Class getClassForCode(int code) {
        // Returns null for any unmapped code, e.g. 0 or 4.
        return CLASS_MAP.get(code);
    }

    /**
     * One value per concrete subclass, so callers can switch on the kind of error without
     * instanceof checks.
     */
    public enum TYPE {
        NETWORK_ERROR,
        INVALID_METHOD,
        INVALID_INPUT,
        NOT_AUTHORIZED,
        INVALID_CREDENTIALS,
        ALREADY_EXISTS,
        ALREADY_EXISTS_DATA,
        UNKNOWN_ERROR,
        DOES_NOT_EXIST,
        NO_PERMISSION,
        DOES_NOT_EXIST_DATA
    }

    /**
     * Filled by the JSON decoder, or by the ErrorUnknown constructor.
     */
    protected
    String message;

    @SerializedName("server_time")
    protected long serverTime;

    protected
    String reason;
    /**
     * No setter exists here, so only the JSON decoder sets it; it stays 0 otherwise.
     */
    private int code;

    @Override
    public long getServerTime() {
        return serverTime;
    }

    @Override
    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getReason() {
        return reason;
    }

    /**
     * Each subclass returns a fixed R.string id, one per TYPE.
     */
    abstract public int getStringId();

    abstract public TYPE getType();


    /**
     * Local failure with no server code; it is not reachable through CLASS_MAP.
     */
    public static class NetworkError extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.NETWORK_ERROR;
        }

        @Override
        public int getStringId() {
            return R.string.NO_DATA_CONNECTION;
        }
    }


    public static class ErrorInvalidMethod extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.INVALID_METHOD;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_METHOD;
        }
    }

    public static class ErrorInvalidInput extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.INVALID_INPUT;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_INPUT;
        }
    }

    public static class ErrorNotAuthorized extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.NOT_AUTHORIZED;
        }

        @Override
        public int getStringId() {
            return R.string.NOT_AUTHORIZED;
        }
    }

    public static class ErrorInvalidCredentials extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.INVALID_CREDENTIALS;
        }

        @Override
        public int getStringId() {
            return R.string.INVALID_CREDENTIALS;
        }
    }

    public static class ErrorAlreadyExists extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS;
        }

        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS;
        }
    }

    public static class ErrorAlreadyExistsData extends ErrorResponse {
        /**
         * Filled from the "data" field of the error body when the decoder builds this class for
         * code 10.
         */
        private ConnectionSync data;

        public ConnectionSync getData() { return data; }

        @Override
        public TYPE getType() {
            return TYPE.ALREADY_EXISTS_DATA;
        }

        @Override
        public int getStringId() {
            return R.string.ALREADY_EXISTS_DATA;
        }
    }

    public static class ErrorDoesNotExist extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST;
        }

        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST;
        }
    }

    public static class ErrorNoPermission extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.NO_PERMISSION;
        }

        @Override
        public int getStringId() {
            return R.string.NO_PERMISSION;
        }
    }

    public static class ErrorDoesNotExistData extends ErrorResponse {
        /**
         * Filled from the error body's "data" object for code 9.
         */
        private InitialData data;

        public InitialData getData() {
            return data;
        }

        @Override
        public TYPE getType() {
            return TYPE.DOES_NOT_EXIST_DATA;
        }

        @Override
        public int getStringId() {
            return R.string.DOES_NOT_EXIST_DATA;
        }

        /**
         * Profile fields carried with a does-not-exist error. The JSON keys "avatar" and "cover"
         * map to the url fields, and the setters let callers replace those urls.
         */
        public static class InitialData {
            private String firstName;
            private String lastName;
            private String gender;
            @SerializedName("avatar")
            private String avatarUrl;
            @SerializedName("cover")
            private String coverUrl;

            public String getFirstName() {
                return firstName;
            }

            public String getLastName() {
                return lastName;
            }

            public String getGender() {
                return gender;
            }

            public String getAvatarUrl() {
                return avatarUrl;
            }

            public String getCoverUrl() {
                return coverUrl;
            }

            public void setAvatarUrl(String avatarUrl) {
                this.avatarUrl = avatarUrl;
            }

            public void setCoverUrl(String coverUrl) {
                this.coverUrl = coverUrl;
            }
        }
    }

    /**
     * The only subclass with an explicit constructor; the caller supplies the message text.
     */
    public static class ErrorUnknown extends ErrorResponse {

        @Override
        public TYPE getType() {
            return TYPE.UNKNOWN_ERROR;
        }

        public ErrorUnknown(String message) {
            this.message = message;
        }

        @Override
        public int getStringId() {
            return R.string.UNKNOWN_ERROR;
        }
    }


}
