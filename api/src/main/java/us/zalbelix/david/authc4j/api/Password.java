/*
 * Wraps password characters so they can be zeroed after use; both getters throw
 * IllegalStateException once clear has run.
 */
package us.zalbelix.david.authc4j.api;

public final class Password {
    private final boolean internalData;
    private char[] password;

    /**
     * Copies the string into a new array that this object owns, so finalize wipes it; a null
     * string throws NullPointerException.
     */
    public Password(String password) {
        this.internalData = true;
        this.password = password.toCharArray();
    }

    public Password(char[] password) {
        this.internalData = false;
        this.password = password;
    }

    /**
     * Returns the live array, not a copy, so caller changes and a later clear both affect it.
     */
    public char[] getPasswordChars() {
        if (password == null) {
            throw new IllegalStateException("password has already been cleared");
        }
        return password;
    }

    public String getPasswordString() {
        if (password == null) {
            throw new IllegalStateException("password has already been cleared");
        }
        return new String(password);
    }

    public void clear() {
        if (password != null) {
            // The field is nulled before wiping, so getters fail from then on and a second call
            // does nothing.
            char[] toClear = this.password;
            this.password = null;
            for (int i = 0; i < toClear.length; i++) {
                toClear[i] = (char) 0;
            }
        }
    }

    // Only wipes arrays this object created itself; caller-supplied arrays are left alone.
    @SuppressWarnings("deprecation")
    @Override
    protected void finalize() throws Throwable {
        if (internalData) {
            clear();
        }
    }
}
