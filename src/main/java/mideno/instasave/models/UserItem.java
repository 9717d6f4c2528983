/*
 * Bare holder with public fields, no constructor and no checks.
 */
package mideno.instasave.models;

/**
 * A user from the remote config's list.
 */
public class UserItem {
    public String id;
    public String username;
    public String fullName;
    public String picture;
}
