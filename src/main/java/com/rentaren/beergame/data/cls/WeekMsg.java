package com.rentaren.beergame.data.cls;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;

/**
 * A class to represent the message of a week during a game.
 *
 * Contains week number, arrives, stock, demand, order, costs, marketing,
 * downstream stock and wares on order.
 */

public class WeekMsg implements Comparable<WeekMsg>, Serializable {
    public static final String KEY_WEEK = "KEY_WEEK";
    public static final String KEY_ARRIVE = "KEY_ARRIVE";
    public static final String KEY_STOCK = "KEY_STOCK";
    public static final String KEY_DEMAND = "KEY_DEMAND";
    public static final String KEY_ORDER = "KEY_ORDER";
    public static final String KEY_CURRENT_COST = "KEY_CURRENT_COST";
    public static final String KEY_TOTAL_COST = "KEY_TOTAL_COST";
    public static final String KEY_MARKETING = "KEY_MARKETING";
    public static final String KEY_DOWN_STREAM = "KEY_DOWN_STREAM";
    public static final String KEY_ON_ORDER = "KEY_ON_ORDER";
    public static final String KEY_IS_LAST = "KEY_IS_LAST";
    /**
     * Same keys that getDetail fills. KEY_IS_LAST is not included.
     */
    public static final String[] keys = {
            KEY_WEEK,
            KEY_ARRIVE,
            KEY_STOCK,
            KEY_DEMAND,
            KEY_ORDER,
            KEY_CURRENT_COST,
            KEY_TOTAL_COST,
            KEY_MARKETING,
            KEY_DOWN_STREAM,
            KEY_ON_ORDER
    };

    /**
     * Never assigned in this class, so it stays 0 and hashCode reduces to the week number.
     */
    private int gameID;
    private int week;
    private int arrive;
    private int stock;
    private int demand;
    private int order;
    private int currentCost;
    private int totalCost;
    private int marketing;
    private int downStreamStock;
    private int onOrder;

    /**
     * Create a new week message with data.
     *
     * @param week             the int week id
     * @param arrive           the int arrive wares number
     * @param stock            the int stock number
     * @param demand           the int demand number
     * @param order            the int order wares number
     * @param currentCost      the int current cost
     * @param totalCost        the int total cost
     * @param marketing        the int marketing cost
     * @param downStreamStock  the int downstream stock
     * @param onTheWay         the int wares on order
     */
    public WeekMsg(int week, int arrive, int stock, int demand, int order, int currentCost, int totalCost, int marketing, int downStreamStock, int onTheWay) {
        this.week = week;
        this.arrive = arrive;
        this.stock = stock;
        this.demand = demand;
        this.order = order;
        this.currentCost = currentCost;
        this.totalCost = totalCost;
        this.marketing = marketing;
        this.downStreamStock = downStreamStock;
        onOrder = onTheWay;
    }

    /**
     * Creates an entry with week 0 and every count 0.
     */
    public WeekMsg() {
        this(0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getArrive() {
        return arrive;
    }

    public void setArrive(int arrive) {
        this.arrive = arrive;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getDemand() {
        return demand;
    }

    public void setDemand(int demand) {
        this.demand = demand;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCurrentCost() {
        return currentCost;
    }

    public void setCurrentCost(int currentCost) {
        this.currentCost = currentCost;
    }

    public int getTotalCost() {
        return totalCost;
    }

    public void setTotalCost(int totalCost) {
        this.totalCost = totalCost;
    }

    public int getDownStreamStock() {
        return downStreamStock;
    }

    public void setDownStreamStock(int downStreamStock) {
        this.downStreamStock = downStreamStock;
    }

    public int getOnOrder() {
        return onOrder;
    }

    public void setOnOrder(int onTheWay) {
        onOrder = onTheWay;
    }

    /**
     * Get the details message of this week.
     *
     * @return the details message
     */
    public HashMap<String, String> getDetail() {
        // Every value is the decimal string of its int field, keyed by the constants in keys.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_WEEK, String.valueOf(getWeek()));
        map.put(KEY_ARRIVE, String.valueOf(getArrive()));
        map.put(KEY_STOCK, String.valueOf(getStock()));
        map.put(KEY_DEMAND, String.valueOf(getDemand()));
        map.put(KEY_ORDER, String.valueOf(getOrder()));
        map.put(KEY_CURRENT_COST, String.valueOf(getCurrentCost()));
        map.put(KEY_TOTAL_COST, String.valueOf(getTotalCost()));
        map.put(KEY_MARKETING, String.valueOf(getMarketing()));
        map.put(KEY_DOWN_STREAM, String.valueOf(getDownStreamStock()));
        map.put(KEY_ON_ORDER, String.valueOf(getOnOrder()));
        return map;
    }

    public int getMarketing() {
        return marketing;
    }

    public void setMarketing(int marketing) {
        this.marketing = marketing;
    }

    /**
     * Sorts ascending by week, the opposite of compareTo.
     */
    public static Comparator<WeekMsg> getComparator() {
        return new Comparator<WeekMsg>() {
            @Override
            public int compare(WeekMsg w1, WeekMsg w2) {
                return w1.getWeek() - w2.getWeek();
            }
        };
    }

    @Override
    public int compareTo(WeekMsg another) {
        // Descending by week. For example, comparing week 3 to week 5 gives 2, so week 5 sorts
        // first.
        return another.getWeek() - this.week;
    }

    @Override
    public boolean equals(Object o) {
        // Equal when week numbers match, whatever the other fields hold. Game relies on this to
        // keep one entry per week.
        return getWeek() == ((WeekMsg) o).getWeek();
    }

    @Override
    public int hashCode() {
        return gameID * 337 + week;
    }
}
