/*
 * Checks the two JSON walkers in NaturalAcquisition. drops collects the item names of a loot
 * table, and states collects the block names of a feature's target states.
 */
package dev.sybevex.minecraft;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import java.util.Set;
import org.junit.jupiter.api.Test;

class NaturalAcquisitionTest {
    @Test
    void dropsCollectItemEntriesAndSkipUnsupportedFunctions() {
        // Single quotes keep the inline JSON readable; they are swapped for double quotes before
        // parsing.
        var table = JsonParser.parseString(("{'type':'minecraft:block','pools':[{'rolls':1,'entries':[{'type':'minecraft:alternatives',"
                + "'children':[{'type':'minecraft:item','name':'x:ore','conditions':[{'condition':'minecraft:match_tool'}]},"
                + "{'type':'minecraft:item','name':'x:raw','functions':[{'function':'minecraft:set_count','count':{'type':'minecraft:uniform','min':1,'max':3}},"
                + "{'function':'minecraft:apply_bonus'}]}]}]},"
                + "{'rolls':1,'entries':[{'type':'minecraft:item','name':'x:book','functions':[{'function':'minecraft:enchant_randomly'}]},"
                + "{'type':'minecraft:tag','name':'x:tagged'}]}]}").replace('\'', '"'));
        // x:ore counts despite its match_tool condition, and x:raw counts with set_count and
        // apply_bonus. x:book is skipped because of enchant_randomly, and the tag entry x:tagged
        // is not collected.
        assertEquals(Set.of("x:ore", "x:raw"), NaturalAcquisition.drops(table));
    }

    @Test
    void statesCollectNamesAndStateStrings() {
        var feature = JsonParser.parseString(("{'targets':[{'state':{'Name':'x:ore','Properties':{'lit':'false'}}},"
                + "{'state':'x:plant'},null],'Name':{'nested':1}}").replace('\'', '"'));
        // A state given as an object with Name and as a plain string are both read. The null
        // target and the top-level Name, which is an object, add nothing.
        assertEquals(Set.of("x:ore", "x:plant"), NaturalAcquisition.states(feature));
    }
}
