/*
 * Checks ButtonPlacement.find, which returns one rectangle for each requested button. It first
 * tries a row under the GUI, shifted by the two offsets. When that row is not available it uses a
 * column at the screen's left edge, and it returns an empty list when no place is free.
 */
package dev.sybevex.core;

import static org.junit.jupiter.api.Assertions.*;

import dev.sybevex.core.ButtonPlacement.Rect;
import java.util.List;
import org.junit.jupiter.api.Test;

class ButtonPlacementTest {
    static final Rect GUI = new Rect(112, 67, 176, 166);

    @Test
    void prefersRowBelowTheGuiWithOffsets() {
        // Zero buttons give an empty list. Otherwise each button is 90 by 20, placed 8 below the
        // GUI bottom (67 + 166 = 233, so y 241), with a 4-pixel gap between buttons (112 + 90 + 4
        // = 206).
        assertEquals(List.of(), ButtonPlacement.find(400, 300, GUI, false, List.of(), 0, 0, 0));
        assertEquals(List.of(new Rect(112, 241, 90, 20), new Rect(206, 241, 90, 20)),
                ButtonPlacement.find(400, 300, GUI, false, List.of(), 2, 0, 0));
        assertEquals(List.of(new Rect(117, 238, 90, 20), new Rect(211, 238, 90, 20)),
                ButtonPlacement.find(400, 300, GUI, false, List.of(), 2, 5, -3));
    }

    @Test
    void creativeReserveAndOccupiedRectanglesPushElsewhere() {
        // The creative flag alone lowers the row by 34, to y 275.
        assertEquals(List.of(new Rect(112, 275, 90, 20), new Rect(206, 275, 90, 20)),
                ButtonPlacement.find(400, 300, GUI, true, List.of(), 2, 0, 0));
        // With the creative flag and a y offset of -5, the row gives way to the left column at x
        // 10. Its top, 70, is the unshifted 75 plus the offset, and the buttons stand 24 apart.
        assertEquals(List.of(new Rect(10, 70, 90, 20), new Rect(10, 94, 90, 20)),
                ButtonPlacement.find(400, 300, GUI, true, List.of(), 2, 0, -5));
        // One small occupied rectangle at the row's start is enough to drop the whole row in
        // favour of the same column, here unshifted at y 75.
        assertEquals(List.of(new Rect(10, 75, 90, 20), new Rect(10, 99, 90, 20)),
                ButtonPlacement.find(400, 300, GUI, false, List.of(new Rect(112, 241, 10, 10)), 2, 0, 0));
    }

    @Test
    void narrowWidthFallbackAndNothingFits() {
        var gui = new Rect(62, 37, 176, 166);
        // On a 300-wide screen three buttons narrow to 56, so the row spans exactly the GUI width:
        // 3 * 56 + 2 * 4 = 176.
        assertEquals(List.of(new Rect(62, 211, 56, 20), new Rect(122, 211, 56, 20), new Rect(182, 211, 56, 20)),
                ButtonPlacement.find(300, 240, gui, false, List.of(), 3, 0, 0));
        // With the whole screen occupied no placement is left, so the result is empty.
        assertEquals(List.of(), ButtonPlacement.find(400, 300, GUI, false, List.of(new Rect(0, 0, 400, 300)), 2, 0, 0));
    }
}
