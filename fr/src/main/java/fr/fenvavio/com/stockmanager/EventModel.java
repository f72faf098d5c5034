package fr.fenvavio.com.stockmanager;

/**
 * The event a session belongs to; SessionModel only holds it.
 */
public class EventModel {
}
