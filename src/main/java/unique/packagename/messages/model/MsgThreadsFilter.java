package unique.packagename.messages.model;

/**
 * Which threads MsgThreadsFragment lists; its loader id is the ordinal, and the selection is
 * chosen by ordinal, so the order is fixed.
 */
public enum MsgThreadsFilter {
    /** Chats and group chats. */
    ALL,
    /** Free chats and group chats. */
    FREE,
    /** Paid chats and group chats. */
    PAID,
    /** Chats only. */
    CHAT,
    CHAT_FREE,
    CHAT_PAID,
    GROUP_CHAT,
    /** Free chats and group chats, for forwarding. */
    RECENT
}
