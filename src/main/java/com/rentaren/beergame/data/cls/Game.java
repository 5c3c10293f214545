/*
 * Holds one beer game's state on the client: its ID, round counters, four player slots with names,
 * per-role delivery and order delays, and a history of WeekMsg records. The current user's role is
 * found lazily by matching the app's user ID against the player slots, and the "My" delay getters
 * then pick the delay for that role. The week history is kept free of duplicate week numbers and
 * is sorted by WeekMsg's own ordering, which puts the highest week first. The Parcel constructor
 * and writeToParcel must handle fields in the same order. Equality, hashing and ordering all use
 * the game ID alone.
 */
package com.rentaren.beergame.data.cls;

import android.os.Parcel;
import android.os.Parcelable;

import com.rentaren.beergame.BeerGameApplication;
import com.rentaren.beergame.ex.RoleIsNullException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * A class represent a  game
 *
 */

public class Game implements Comparable<Game>, Parcelable {

    /**
     * Starts empty, and getTitle turns a null set through setTitle back into an empty string.
     */
    private String title = "";
    private int gameID;
    private RoleType role;
    private int currentRound;
    private int maxRound;
    private boolean isRunning = false;
    private boolean isAIGame = false;
    /**
     * Each player slot holds a user ID for one role, and any value above zero counts as filled in
     * getPlayerNumber. Setting a slot through its setter re-derives isAIGame via checkAIGame.
     */
    private int player_f;
    private int player_d;
    private int player_w;
    private int player_r;
    private String playerName_f;
    private String playerName_d;
    private String playerName_w;
    private String playerName_r;
    private int delivery_delay_f;
    private int delivery_delay_d;
    private int delivery_delay_w;
    private int delivery_delay_r;
    private int order_delay_d;
    private int order_delay_w;
    private int order_delay_r;
    /**
     * Compared with currentRound in isOperable to tell whether the current round is still open to
     * act on.
     */
    private int lastOperaterRound = 0;
    private boolean isCrouse = false;
    /**
     * Stays null until getWeekList, addWeekMsg or setWeekLsit creates it, but writeToParcel writes
     * the field directly.
     */
    private ArrayList<WeekMsg> weekList = null;
    private Date saveTime;

    public Game(int gameID) {
        this.gameID = gameID;
    }

    public Game(int gameID, int maxRound, boolean isAiGame) {
        this.gameID = gameID;
        this.maxRound = maxRound;
        this.isAIGame = isAiGame;
    }

    public Game(int gid, RoleType role, int currentRound, int maxRound) {
        gameID = gid;
        this.role = role;
        this.currentRound = currentRound;
        this.maxRound = maxRound;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A mismatch in order or type
     * shifts every later read.
     */
    public Game(Parcel dest) {
        title = dest.readString();
        isRunning = dest.readByte() != 0;
        isAIGame = dest.readByte() != 0;
        isCrouse = dest.readByte() != 0;
        gameID = dest.readInt();
        role = (RoleType) dest.readSerializable();
        currentRound = dest.readInt();
        maxRound = dest.readInt();
        lastOperaterRound = dest.readInt();
        player_f = dest.readInt();
        player_d = dest.readInt();
        player_w = dest.readInt();
        player_r = dest.readInt();
        // readStringArray fills an array of the size given here, so the writer must send exactly
        // four names.
        String[] names = new String[4];
        dest.readStringArray(names);
        playerName_f = names[0];
        playerName_d = names[1];
        playerName_w = names[2];
        playerName_r = names[3];
        delivery_delay_f = dest.readInt();
        delivery_delay_d = dest.readInt();
        delivery_delay_w = dest.readInt();
        delivery_delay_r = dest.readInt();
        order_delay_d = dest.readInt();
        order_delay_w = dest.readInt();
        order_delay_r = dest.readInt();
        // getSaveTime uses the current time when no save time is set, so a parcel always carries a
        // real timestamp and saveTime is non-null after reading.
        setSaveTime(new Date(dest.readLong()));
        weekList = new ArrayList<WeekMsg>();
        dest.readList(weekList, null);
    }

    public int getGameID() {
        return gameID;
    }

    public void setGameID(int gameID) {
        this.gameID = gameID;
    }

    /**
     * Resolves the role lazily through findRole on first need and caches it in the field. Throws
     * when no player slot matches the current user.
     */
    public RoleType getRole() throws RoleIsNullException {
        if (role != null) {
            return role;
        } else {
            findRole();
            if (role == null) {
                throw new RoleIsNullException();
            } else {
                return role;
            }
        }
    }

    public void setRole(RoleType role) {
        this.role = role;
    }

    public int getCurrentRound() {
        return currentRound;
    }

    public void setCurrentRound(int currentRound) {
        this.currentRound = currentRound;
    }

    public int getMaxRound() {
        return maxRound;
    }

    public void setMaxRound(int maxRound) {
        this.maxRound = maxRound;
    }


    /**
     * True only when currentRound is ahead of lastOperaterRound. For example, 5 and 4 gives true,
     * while 5 and 5 gives false.
     */
    public boolean isOperable() {
        if (currentRound - lastOperaterRound > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    public int getLastOperaterRound() {
        return lastOperaterRound;
    }

    public void setLastOperaterRound(int lastOperaterRound) {
        this.lastOperaterRound = lastOperaterRound;
    }

    public int getPlayer_f() {
        return player_f;
    }

    public void setPlayer_f(int player_f) {
        this.player_f = player_f;
        checkAIGame();
    }

    public int getPlayer_d() {
        return player_d;
    }

    public void setPlayer_d(int player_d) {
        this.player_d = player_d;
        checkAIGame();
    }

    public int getPlayer_w() {
        return player_w;
    }

    public void setPlayer_w(int player_w) {
        this.player_w = player_w;
        checkAIGame();
    }

    public int getPlayer_r() {
        return player_r;
    }

    public void setPlayer_r(int player_r) {
        this.player_r = player_r;
        checkAIGame();
    }

    public String getPlayer_f_name() {
        return playerName_f;
    }

    /**
     * Null or empty names are ignored, so the previous name stays. The same rule holds for the
     * other three name setters.
     */
    public void setPlayer_f_name(String player_f_name) {
        if (player_f_name != null && !player_f_name.equals("")) {
            this.playerName_f = player_f_name;
        }
    }

    public String getPlayer_d_name() {
        return playerName_d;
    }

    public void setPlayer_d_name(String player_d_name) {
        if (player_d_name != null && !player_d_name.equals("")) {
            this.playerName_d = player_d_name;
        }
    }

    public String getPlayer_w_name() {
        return playerName_w;
    }

    public void setPlayer_w_name(String player_w_name) {
        if (player_w_name != null && !player_w_name.equals("")) {
            this.playerName_w = player_w_name;
        }
    }

    public String getPlayer_r_name() {
        return playerName_r;
    }

    public void setPlayer_r_name(String player_r_name) {
        if (player_r_name != null && !player_r_name.equals("")) {
            this.playerName_r = player_r_name;
        }
    }

    public int getDelivery_delay_f() {
        return delivery_delay_f;
    }

    public void setDelivery_delay_f(int delivery_delay_f) {
        this.delivery_delay_f = delivery_delay_f;
    }

    public int getDelivery_delay_d() {
        return delivery_delay_d;
    }

    public void setDelivery_delay_d(int delivery_delay_d) {
        this.delivery_delay_d = delivery_delay_d;
    }

    public int getDelivery_delay_w() {
        return delivery_delay_w;
    }

    public void setDelivery_delay_w(int delivery_delay_w) {
        this.delivery_delay_w = delivery_delay_w;
    }

    public int getDelivery_delay_r() {
        return delivery_delay_r;
    }

    public void setDelivery_delay_r(int delivery_delay_r) {
        this.delivery_delay_r = delivery_delay_r;
    }

    /**
     * Requires non-zero delivery delays for the factory, distributor and wholesaler.
     * delivery_delay_r is not part of this check.
     */
    public boolean isDeliveryDelaySet() {
        if (delivery_delay_f != 0 && delivery_delay_d != 0 && delivery_delay_w != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only Factory, Distributor and Wholesaler have a case here, so a Retailer gets 0. Throws
     * RoleIsNullException when getRole cannot resolve a role.
     */
    public int getMyDelivery_delay() throws RoleIsNullException {
        int delay = 0;
        switch (getRole()) {
            case Factory:
                delay = getDelivery_delay_f();
                break;
            case Distributor:
                delay = getDelivery_delay_d();
                break;
            case Wholesaler:
                delay = getDelivery_delay_w();
                break;
        }
        return delay;
    }

    public int getOrder_delay_d() {
        return order_delay_d;
    }

    public void setOrder_delay_d(int order_delay_d) {
        this.order_delay_d = order_delay_d;
    }

    public int getOrder_delay_w() {
        return order_delay_w;
    }

    public void setOrder_delay_w(int order_delay_w) {
        this.order_delay_w = order_delay_w;
    }

    public int getOrder_delay_r() {
        return order_delay_r;
    }

    public void setOrder_delay_r(int order_delay_r) {
        this.order_delay_r = order_delay_r;
    }

    /**
     * Requires non-zero order delays for the wholesaler, distributor and retailer, the three roles
     * that have an order delay field.
     */
    public boolean isOrderDelaySet() {
        if (order_delay_w != 0 && order_delay_d != 0 && order_delay_r != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A Factory has no case here and gets 0. Throws RoleIsNullException when getRole cannot
     * resolve a role.
     */
    public int getMyOrder_delay() throws RoleIsNullException {
        int delay = 0;
        switch (getRole()) {
            case Distributor:
                delay = getOrder_delay_d();
                break;
            case Wholesaler:
                delay = getOrder_delay_w();
                break;
            case Retailer:
                delay = getOrder_delay_r();
                break;
        }
        return delay;
    }

    /**
     * Replaces any entry with the same week number, then rebuilds and sorts the list. For example,
     * with weeks [3,2,1], adding a new week 2 removes the old one and appends the new one. Sorting
     * then gives [3,2,1] again, holding the new data. The order is descending because
     * WeekMsg.compareTo subtracts this week from the other.
     */
    public void addWeekMsg(WeekMsg w) {
        if (weekList == null) {
            weekList = new ArrayList<WeekMsg>();
        }
        WeekMsg oldWkStat = getWeek(w.getWeek());
        if (oldWkStat == null) {
            weekList.add(w);
        } else {
            weekList.remove(oldWkStat);
            weekList.add(w);
        }
        // The HashSet collapses entries whose week numbers are equal under WeekMsg.equals and
        // hashCode. Its iteration order does not matter because the sort that follows replaces it.
        HashSet<WeekMsg> hs = new HashSet<WeekMsg>();
        hs.addAll(weekList);
        weekList.clear();
        weekList.addAll(hs);
        Collections.sort(weekList);
    }

    public ArrayList<WeekMsg> getWeekList() {
        if (weekList == null) {
            weekList = new ArrayList<WeekMsg>();
        }
        return weekList;
    }

    /**
     * Copies the elements into the existing list, so a list already returned by getWeekList shows
     * the new contents. Unlike addWeekMsg, this neither removes duplicates nor sorts.
     */
    public void setWeekLsit(List<WeekMsg> weekList) {
        if (this.weekList == null) {
            this.weekList = new ArrayList<WeekMsg>();
        }
        this.weekList.clear();
        this.weekList.addAll(weekList);
    }

    /**
     * Scans the list in order and returns the first entry with the given week, or null if none
     * matches. The list is created if it is still null.
     */
    public WeekMsg getWeek(int week) {
        WeekMsg wk = null;
        ArrayList<WeekMsg> wl = getWeekList();
        for (WeekMsg w : wl) {
            if (week == w.getWeek()) {
                wk = w;
                break;
            }
        }
        return wk;
    }

    /**
     * Counts up from week 1 until a week is missing. With weeks 1, 2 and 4 stored it returns 3,
     * and with an empty list it returns 1.
     */
    public int getFirstEmptyWeek() {
        int i = 1;
        while (getWeek(i) != null) {
            i++;
        }
        return i;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isAIGame() {
        return isAIGame;
    }

    public void setAIGame(boolean aIGame) {
        isAIGame = aIGame;
    }

    /**
     * Full means all four player slots hold a positive ID.
     */
    public boolean isFull() {
        if (getPlayerNumber() >= 4) {
            return true;
        } else {
            return false;
        }
    }

    public int getPlayerNumber() {
        int count = 0;
        if (getPlayer_d() > 0) {
            count++;
        }
        if (getPlayer_f() > 0) {
            count++;
        }
        if (getPlayer_w() > 0) {
            count++;
        }
        if (getPlayer_r() > 0) {
            count++;
        }
        return count;
    }

    /**
     * Compares the app's current user ID with each slot in turn, and each match overwrites the
     * role. If the ID sits in several slots, the last one checked, Retailer, wins. With no match,
     * the role is left unchanged.
     */
    public void findRole() {
        int uid = BeerGameApplication.getuID();
        if (uid == getPlayer_f()) {
            setRole(RoleType.Factory);
        }
        if (uid == getPlayer_d()) {
            setRole(RoleType.Distributor);
        }
        if (uid == getPlayer_w()) {
            setRole(RoleType.Wholesaler);
        }
        if (uid == getPlayer_r()) {
            setRole(RoleType.Retailer);
        }
    }

    public String getTitle() {
        if (title == null) {
            setTitle("");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Marks the game as AI if any player ID lies in the range 1 to 4 inclusive, and clears the
     * flag otherwise. For example, IDs {0, 7, 3, 12} give true because 3 is in range.
     */
    public void checkAIGame() {
        int[] ids = {getPlayer_f(),
                getPlayer_d(),
                getPlayer_w(),
                getPlayer_r()
        };
        for (int i : ids) {
            if (i > 0 && i <= 4) {
                setAIGame(true);
                return;
            }
        }
        setAIGame(false);
    }

    /**
     * Orders games by ascending ID, using the difference of the two IDs.
     */
    @Override
    public int compareTo(Game another) {
        return getGameID() - another.getGameID();
    }

    /**
     * Games are equal when their IDs match, which fits hashCode's use of gameID alone. The
     * argument is cast to Game.
     */
    @Override
    public boolean equals(Object o) {
        if (getGameID() == ((Game)o).getGameID()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return gameID * 337;
    }

    /**
     * Check if the game id and all four players are set.
     *
     * @return true if the data is set, false if not.
     */
    public boolean checkData() {
        return (getGameID() != 0 &&
                getPlayer_f() != 0 &&
                getPlayer_d() != 0 &&
                getPlayer_r() != 0 &&
                getPlayer_w() != 0 );
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the parcel layout that the Parcel constructor reads back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte((byte) (isRunning ? 1 : 0));
        dest.writeByte((byte) (isAIGame ? 1 : 0));
        dest.writeByte((byte) (isCrouse ? 1 : 0));
        dest.writeInt(gameID);
        dest.writeSerializable(role);
        dest.writeInt(currentRound);
        dest.writeInt(maxRound);
        dest.writeInt(lastOperaterRound);
        dest.writeInt(player_f);
        dest.writeInt(player_d);
        dest.writeInt(player_w);
        dest.writeInt(player_r);
        dest.writeStringArray(
                new String[]{
                        playerName_f,
                        playerName_d,
                        playerName_w,
                        playerName_r,
                }
        );
        dest.writeInt(delivery_delay_f);
        dest.writeInt(delivery_delay_d);
        dest.writeInt(delivery_delay_w);
        dest.writeInt(delivery_delay_r);
        dest.writeInt(order_delay_d);
        dest.writeInt(order_delay_w);
        dest.writeInt(order_delay_r);
        // Uses the current time when saveTime was never set.
        dest.writeLong(getSaveTime().getTime());
        dest.writeList(weekList);
    }

    public boolean isCrouse() {
        return isCrouse;
    }

    public void setCrouse(boolean crouse) {
        isCrouse = crouse;
    }

    /**
     * The creator that Parcelable requires; it rebuilds a Game through the Parcel constructor.
     */
    public static final Parcelable.Creator<Game> CREATOR
            = new Parcelable.Creator<Game>() {
        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }

        @Override
        public Game createFromParcel(Parcel source) {
            return new Game(source);
        }
    };

    /**
     * When unset, this returns a new Date on each call without storing it, so two calls can
     * differ.
     */
    public Date getSaveTime() {
        if (saveTime != null) {
            return saveTime;
        } else {
            return new Date();
        }
    }

    public void setSaveTime(Date saveTime) {
        this.saveTime = saveTime;
    }
}
