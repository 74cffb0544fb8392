/*
 * Holds service, price and personal scores plus an average, and converts the average into a star
 * count.
 */
package com.fenrefen.metzingen.metzingenoutlets.model;

public class Rating {

	private double service;
	private double price;
	private double personal;
	private double avg; // avg value for shop. Perceived as percent
	
	
	public Rating(double service, double price, double personal, double avg) {
		this.service = service;
		this.price = price;
		this.personal = personal;
		this.avg = avg;
	}

	
	public double getAvg() {
		return avg;
	}


	public double getPersonal() {
		return personal;
	}

	public double getPrice() {
		return price;
	}

	public double getService() {
		return service;
	}
	
	public double getStarsCount(){
		// Maps the percentage onto five stars: avg 80 gives 80/100*5 = 4.0. Values are not
		// clamped, so 120 gives 6.0 and a negative avg gives negative stars.
		return avg/100*5;
	}

	
	public void setAvg(double avg) {
		this.avg = avg;
	}


	public void setPersonal(double personal) {
		this.personal = personal;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setService(double service) {
		this.service = service;
	}

	
	@Override
	public String toString() {
		return "Rating [service=" + service + ", price=" + price + ", personal=" + personal + ", avg=" + avg + "]";
	}

}
