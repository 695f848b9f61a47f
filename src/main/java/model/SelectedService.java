package model;

/** One service picked for an appointment: its id, duration in minutes and price (-1 = list price). */
public class SelectedService {
    private final long serviceId;
    private int duration;
    private double price;

    public SelectedService(long serviceId, int duration, double price) {
        this.serviceId = serviceId;
        this.duration = duration;
        this.price = price;
    }

    public long getServiceId() {
        return serviceId;
    }

    public int getDuration() {
        return duration;
    }

    public double getPrice() {
        return price;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
