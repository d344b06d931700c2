/*
 * A value object for a group with an id, a parent id, a name and a default flag. equals and
 * hashCode both use exactly these four fields, so records with equal fields behave as the same key
 * in sets and maps. toString also prints a row id that is always 0.
 */
package app.groupchat.model;

import java.util.ArrayList;

public class GroupRecord {
    /**
     * False after construction, but it is public and mutable. It takes part in equals and
     * hashCode, so changing it, or name, while the record sits in a hash set breaks lookups.
     */
    public boolean isDefault = false;
    public int parentId;
    public int groupId;

    public String name;

    public GroupRecord(int groupId, int parentId, String name) {
        new ArrayList<>();
        new ArrayList<>();
        this.groupId = groupId;
        this.parentId = parentId;
        this.name = name;
        this.isDefault = false;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (obj == null)
            return false;

        // The exact class check means a subclass instance never equals a GroupRecord, which keeps
        // equals symmetric.
        if (GroupRecord.class != obj.getClass())
            return false;
        GroupRecord other = (GroupRecord) obj;

        if (groupId != other.groupId)
            return false;

        if (isDefault != other.isDefault)
            return false;

        if (name == null) {
            if (other.name != null)
                return false;
        } else if (!name.equals(other.name))
            return false;

        if (parentId != other.parentId)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + groupId;
        // 1231 and 1237 are the values Boolean.hashCode returns for true and false.
        result = prime * result + (isDefault ? 1231 : 1237);
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + parentId;
        // row id, always 0
        result = prime * result + 0;

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Group [mId=");
        builder.append(groupId);
        builder.append(", mParentId=");
        builder.append(parentId);
        builder.append(", mName=");
        builder.append(name);
        builder.append(", mRowId=");
        builder.append(0);
        builder.append(", mIsDefault=");
        builder.append(isDefault);
        builder.append("]");
        return builder.toString();
    }

}
