package unique.packagename.messages.model;

/**
 * What tapping a thread does: open it, report it as the single pick, or toggle it in a multiple
 * selection. Passed by ordinal.
 */
public enum MsgThreadsPickMode {
    NORMAL, SINGLE, MULTIPLE
}
