/*
 * Holds one public, non-final static int resource id that any caller can read or reassign.
 */
package app.resources;

public abstract class ResourceIds{
    public static int mainLayoutId = 2131296379;
}
