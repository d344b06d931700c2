package unique.packagename.contacts.model;

/**
 * Which contacts a list shows. Passed between screens by ordinal.
 */
public enum ContactsFilter {
    ALL, BUDDY, FAVORITE
}
