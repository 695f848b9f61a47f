/*
 * Holds one line of the service summary: name, description text, price, id and duration, set once
 * in the constructor and read through getters.
 */
package app.reservations.ui;

public class ServiceLine {
    private String name;
    private String description;
    private long id;
    private int duration;
    private double price;

    public ServiceLine(String name, String description, double price, long id, int duration) {
        this.name = name;
        this.description = description;
        this.price=price;
        this.id = id;
        this.duration = duration;
    }

    public double getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }

    public long getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

}
