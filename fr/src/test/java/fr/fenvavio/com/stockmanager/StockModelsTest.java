/*
 * Checks the French display names and icon classes of the stock manager's enums, including the
 * fa-question icon used when a value has none of its own. It also checks how SessionModel and
 * CommentModel format dates and epoch seconds for values stored in different zones.
 */
package fr.fenvavio.com.stockmanager;

import static org.junit.jupiter.api.Assertions.*;

import java.time.ZoneId;
import java.time.ZonedDateTime;

import org.junit.jupiter.api.Test;

import fr.fenvavio.com.stockmanager.CommentModel.CommentType;
import fr.fenvavio.com.stockmanager.EquipmentModel.EquipmentStatus;
import fr.fenvavio.com.stockmanager.EquipmentModel.EquipmentType;
import fr.fenvavio.com.stockmanager.PersonModel.PersonStatus;
import fr.fenvavio.com.stockmanager.SessionModel.SessionType;

class StockModelsTest {

	@Test
	void enumNamesAndIconsWithFallbacks() {
		assertEquals("Magnéto fa fa-hdd-o", EquipmentType.recorder.getName() + " " + EquipmentType.recorder.getIcon());
		// lens has no icon of its own, so it gets the fa-question fallback.
		assertEquals("Objectif fa fa-question", EquipmentType.lens.getName() + " " + EquipmentType.lens.getIcon());
		assertEquals("Non catégorisé fa fa-question",
				EquipmentType.notcategorised.getName() + " " + EquipmentType.notcategorised.getIcon());
		assertEquals("En panne fa fa-times", EquipmentStatus.problem.getName() + " " + EquipmentStatus.problem.getIcon());
		assertEquals("Iconnu fa fa-question", EquipmentStatus.unknown.getName() + " " + EquipmentStatus.unknown.getIcon());
		assertEquals("Inactif fa fa-eye-slash", PersonStatus.inactive.getName() + " " + PersonStatus.inactive.getIcon());
		assertEquals("Enlèvement matériel fa fa-upload", SessionType.removal.getName() + " " + SessionType.removal.getIcon());
		assertEquals("Inconnu fa fa-question",
				SessionType.notspecified.getName() + " " + SessionType.notspecified.getIcon());
		assertEquals("Résolu", CommentType.resolved.getName());
	}

	@Test
	void dateStringsAndTimestampsInTheStoredZone() {
		// 14:07:59.9 in Paris, which is UTC+1 on that day.
		ZonedDateTime start = ZonedDateTime.of(2024, 3, 5, 14, 7, 59, 900_000_000, ZoneId.of("Europe/Paris"));
		SessionModel session = new SessionModel();
		session.setStart(start);
		// Two hours later, stored in UTC: 16:07 in Paris is 15:07 UTC.
		session.setEnd(start.plusHours(2).withZoneSameInstant(ZoneId.of("UTC")));
		// Minutes are cut, not rounded: 14:07:59.9 shows 14:07.
		assertEquals("05/03/2024 - 14:07", session.getStartString());
		// The end shows 15:07, its stored zone's time, not converted back to Paris.
		assertEquals("05/03/2024 - 15:07", session.getEndString());
		// Whole epoch seconds with the fraction dropped: 13:07:59 UTC on 5 March 2024 is
		// 1709596800 + 47279 = 1709644079.
		assertEquals(1709644079L, session.getStartTimeStamp());
		assertEquals(1709644079L + 7200, session.getEndTimeStamp());

		CommentModel comment = new CommentModel();
		comment.setDatetime(start);
		assertEquals("05/03/2024 - 14:07", comment.getDateString());
	}
}
