/*
 * Computes order amounts for a role played by the computer. A single shared instance holds demand,
 * inventory and the other inputs. The static getAiBrain overloads create it on first use and apply
 * setters, which return the instance for chaining. Because the instance is shared, a value set by
 * one caller stays for the next caller until it is overwritten.
 */
package com.rentaren.beergame.cal;

public class SinglePlayerAiBrain {

	private final String tag = "SinglePlayerAiBrain";

	private static SinglePlayerAiBrain brain = null;

	private int volume;
	private int demand;
	private int inventory;
	private int order_delay;
	private int delivery_delay;

	private final double factor = 0.5;

	/**
	 * Target stock level, 9 by default.
	 */
	private int saveInventory = 9;

	public static SinglePlayerAiBrain getAiBrain(int demand) {
		return SinglePlayerAiBrain.getAiBrain().setDemand(demand);
	}

	public static SinglePlayerAiBrain geAiBrain(int order_delay,
			int delivery_delay) {
		return SinglePlayerAiBrain.getAiBrain()
				.setDelivery_delay(delivery_delay).setOrder_delay(order_delay);

	}

	public static SinglePlayerAiBrain getAiBrain(int demand, int order_delay,
			int delivery_delay) {
		return SinglePlayerAiBrain.geAiBrain(order_delay, delivery_delay)
				.setDemand(demand);

	}

	public static SinglePlayerAiBrain getAiBrain() {

		if (SinglePlayerAiBrain.brain == null) {
			SinglePlayerAiBrain.brain = new SinglePlayerAiBrain();

		}
		return SinglePlayerAiBrain.brain;

	}

	private SinglePlayerAiBrain() {
	}

	public int getOrderCalculation() {

		// Order is ceil((demand + saveInventory - inventory) * m), where m = 0.6 + factor + a
		// random share below 0.4, so m falls in [1.1, 1.5). Example: demand 4, inventory 5 and
		// target 9 give a base of 8 and an order from 9 to 12.
		int order = (int) Math.ceil((
										this.getDemand() +
										
										(this.getSaveInventory()-this
												.getInventory()))
								* (0.6 + this.getFactor()+Math.random()*0.4));
		// Stock above the target makes the product zero or negative; for example, demand 2 with
		// inventory 20 gives a base of -9. Such orders are clamped to 0.
		if (order <= 0) {
			order = 0;
		}
		return order;
	}

	public int getVolume() {
		return volume;
	}

	public SinglePlayerAiBrain setVolume(int volume) {
		this.volume = volume;
		return this;
	}

	public int getDemand() {
		return demand;
	}


	public SinglePlayerAiBrain setDemand(int demand) {
		this.demand = demand;
		return this;
	}

	public int getInventory() {
		return inventory;
	}

	public SinglePlayerAiBrain setInventory(int inventory) {
		this.inventory = inventory;
		return this;
	}

	public int getOrder_delay() {
		return order_delay;
	}

	public SinglePlayerAiBrain setOrder_delay(int order_delay) {
		this.order_delay = order_delay;
		return this;
	}

	public int getDelivery_delay() {
		return delivery_delay;
	}

	public SinglePlayerAiBrain setDelivery_delay(int delivery_delay) {
		this.delivery_delay = delivery_delay;
		return this;
	}

	public double getFactor() {
		return factor;
	}

	public int getSaveInventory() {
		return saveInventory;
	}

	public SinglePlayerAiBrain setSaveInventory(int saveInventory) {
		this.saveInventory = saveInventory;
		return this;
	}

}
