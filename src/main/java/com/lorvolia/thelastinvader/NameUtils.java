package com.lorvolia.thelastinvader;

public class NameUtils {

    /**
     * Extracts the package name part out of a fully qualified class name.
     * Example: "java.lang.String" => "java.lang"
     *
     * @param fqcn fully qualified class name
     * @return the package name, null if fqcn is null, or fqcn itself if it contains no '.'
     */
    public static final String getPackageName(final String fqcn) {
        if (fqcn == null) {
            return null;
        }

        // A trailing dot gives everything before it: "a.b." becomes "a.b". A leading dot gives "":
        // ".x" becomes "".
        final int lastIndex = fqcn.lastIndexOf('.');
        if (lastIndex == -1) {
            // Default package
            return fqcn;
        }

        return fqcn.substring(0, lastIndex);
    }

}
