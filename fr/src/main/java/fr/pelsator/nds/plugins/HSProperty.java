package fr.pelsator.nds.plugins;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Champ sauvegardé dans le fichier cache sous le nom name(). */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HSProperty {
	String name();
}
