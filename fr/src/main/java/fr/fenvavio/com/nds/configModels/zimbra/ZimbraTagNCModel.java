package fr.fenvavio.com.nds.configModels.zimbra;

/**
 * A tag of the Zimbra view; ZimbraNCModel only holds them by name.
 */
public class ZimbraTagNCModel {
}
