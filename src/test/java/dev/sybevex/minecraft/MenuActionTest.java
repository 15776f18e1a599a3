package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class MenuActionTest {
    @Test
    void encodeMapsSlotsAndButtonsAndRefusesTheRest() {
        assertEquals(0, MenuAction.encode(0, 0));
        assertEquals(89, MenuAction.encode(44, 1));
        assertEquals(108, MenuAction.encode(45, 0));
        assertEquals(125, MenuAction.encode(53, 1));
        assertEquals(-1, MenuAction.encode(-1, 0));
        assertEquals(-1, MenuAction.encode(54, 0));
        assertEquals(-1, MenuAction.encode(3, 2));
    }
}
