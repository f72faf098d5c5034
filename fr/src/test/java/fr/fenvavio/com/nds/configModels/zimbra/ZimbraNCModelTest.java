/*
 * Checks that setting the view scope also sets the days before and after. week gives 1 and 7,
 * while automatic, day and custom each give 1 and 2, reported per scope on failure.
 */
package fr.fenvavio.com.nds.configModels.zimbra;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import fr.fenvavio.com.nds.configModels.zimbra.ZimbraNCModel.ZimbraViewScope;

class ZimbraNCModelTest {

	@Test
	void setScopeSetsDayCounts() {
		ZimbraNCModel model = new ZimbraNCModel();
		model.setScope(ZimbraViewScope.week);
		assertEquals("1/7", model.getNumberOfDayBefore() + "/" + model.getNumberOfDayAfter());
		for (ZimbraViewScope scope : new ZimbraViewScope[] { ZimbraViewScope.automatic, ZimbraViewScope.day, ZimbraViewScope.custom }) {
			model.setScope(scope);
			assertEquals("1/2", model.getNumberOfDayBefore() + "/" + model.getNumberOfDayAfter(), scope.name());
		}
		// The model keeps the scope set last, which is custom here.
		assertEquals(ZimbraViewScope.custom, model.getScope());
	}
}
