// Stand-in for RongCloud IM's Conversation model (chat SDK, not served by any registry), written for this app.
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE("private");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        /** The name used in conversation uris. */
        public String getName() {
            return name;
        }
    }
}
