/*
 * Value key made of an email and a mode. equals and hashCode are both built from these two fields,
 * so equal keys hash alike in maps and sets.
 */
package app.emailmode;

public class EmailModeKey {
    public String email;
    public String mode;

    @Override
    public boolean equals(Object o) {

        if (!(o instanceof EmailModeKey))
            return false;
        if (o == this)
            return true;

        EmailModeKey other = (EmailModeKey)o;
        // The other key's fields are dereferenced, so they must be non-null here; Objects.hash in
        // hashCode accepts nulls.
        return other.mode.equals(mode) && other.email.equals(email);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(email, mode);
    }

    @Override
    public String toString() {
        return String.format("mode(%s) email(%s)",mode,email);
    }
}
