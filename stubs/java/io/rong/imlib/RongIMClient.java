// Stand-in for RongCloud IM's RongIMClient (chat/sign-in SDK, not served by any registry), written for this app:
// only the connect callback and its codes.
package io.rong.imlib;

public class RongIMClient {

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS, DATABASE_OPEN_ERROR
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_CONN_TOKEN_EXPIRE
    }

    public abstract static class ConnectCallback {
        public abstract void onDatabaseOpened(DatabaseOpenStatus code);

        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);
    }
}
