package unnamed;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class StartTest extends Phone {
    @Test
    public void firstRunImportsTheBundledCalculationsThenAsksForTheLanguage() {
        assertEquals("Import: Počet importovaných výpočtov: 4", message());
        assertEquals(9, calc.screen);
    }
}
