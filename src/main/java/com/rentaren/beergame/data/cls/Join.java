/*
 * Pairs a Game with a user's ID, name and chosen RoleType, and its constructor routes every value
 * through the setters.
 */
package com.rentaren.beergame.data.cls;

/**
 * A user joining a game in a given role
 */

public class Join {
    private Game gameEmpty;
    private int userID;
    private String username;
    private RoleType role;

    public Join(Game gameEmpty, int userID, String username, RoleType r) {
        setGameEmpty(gameEmpty);
        setUserID(userID);
        setUsername(username);
        setRole(r);
    }

    public RoleType getRole() {
        return role;
    }

    public void setRole(RoleType role) {
        this.role = role;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    /**
     * Needs a non-null role and returns its one-letter code, for example "f" for Factory.
     */
    public String getRoleCode() {
        return getRole().toStringCode();
    }

    public Game getGameEmpty() {
        return gameEmpty;
    }

    public void setGameEmpty(Game gameEmpty) {
        this.gameEmpty = gameEmpty;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
