/*
 * Derives buy prices for non-vanilla items that can be gathered from world generation. capture
 * encodes each biome's configured features to JSON, keeps those whose type is in a fixed list,
 * pulls block ids from their configs with states, and prices the item drops that drops finds in
 * each block's loot table, using per-profile amounts from the config. A second pass walks from
 * those priced items through the crop blocks they plant and prices the harvests too. Each priced
 * item also gets an evidence map and a gate naming the End or Nether advancement when it was only
 * found there.
 */
package dev.sybevex.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import dev.sybevex.core.Money;
import dev.sybevex.core.Product;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.storage.loot.LootTable;

public final class NaturalAcquisition{
 /**
  * All three maps are keyed by item id: roots holds the price, evidence describes where the item
  * was found, and gates holds an advancement id or an empty string meaning ungated.
  */
 public record Result(Map<String,Product> roots,Map<String,Object> evidence,Map<String,String> gates){}
 /**
  * Feature types whose configs are scanned for blocks; a type containing "ore" is priced in the
  * ore family, every other type in the plant family.
  */
 private static final Set<String> TYPES=Set.of("minecraft:tree","minecraft:ore","minecraft:scattered_ore","create:layered_ore","minecraft:simple_block","minecraft:random_patch","minecraft:flower","minecraft:huge_brown_mushroom","minecraft:huge_red_mushroom","farmersdelight:wild_crop","biomesoplenty:twiglet_tree","biomesoplenty:big_tree","biomesoplenty:basic_tree","biomesoplenty:bush_tree","biomesoplenty:taiga_tree","biomesoplenty:redwood_tree","biomesoplenty:umbran_tree","biomesoplenty:magic_tree","biomesoplenty:bayou_tree","biomesoplenty:cypress_tree","biomesoplenty:mahogany_tree","biomesoplenty:palm_tree","biomesoplenty:empyreal_tree","biomesoplenty:pine_tree");
 private NaturalAcquisition(){}
 /**
  * Returns sorted, duplicate-free ids taken from primitive "Name" fields and string "state" fields
  * anywhere in the tree; null input gives an empty set.
  */
 public static Set<String> states(JsonElement e){var r=new TreeSet<String>();collectStates(e,r);return r;}
 private static void collectStates(JsonElement e,Set<String> states){
  if(e==null||e.isJsonNull())return;
  if(e.isJsonArray())e.getAsJsonArray().forEach(x->collectStates(x,states));
  else if(e.isJsonObject()){var o=e.getAsJsonObject();if(o.has("Name")&&o.get("Name").isJsonPrimitive())states.add(o.get("Name").getAsString());if(o.has("state")&&o.get("state").isJsonPrimitive()&&o.get("state").getAsJsonPrimitive().isString())states.add(o.get("state").getAsString());o.entrySet().forEach(x->collectStates(x.getValue(),states));}
 }
 /**
  * Returns the sorted ids of "minecraft:item" entries in an encoded loot table.
  */
 public static Set<String> drops(JsonElement e){var r=new TreeSet<String>();collectDrops(e,r);return r;}
 private static void collectDrops(JsonElement e,Set<String> drops){
  // entries with any function beyond plain count adjustments are skipped entirely
  if(e.isJsonArray())e.getAsJsonArray().forEach(x->collectDrops(x,drops));else if(e.isJsonObject()){var o=e.getAsJsonObject();if(o.has("functions"))for(var f:o.getAsJsonArray("functions")){var type=f.getAsJsonObject().get("function").getAsString();if(!Set.of("minecraft:set_count","minecraft:apply_bonus","minecraft:explosion_decay","minecraft:limit_count").contains(type))return;}
   // Recursion continues into every value, so item entries nested in pools, alternatives or
   // children are found at any depth.
   if(o.has("type")&&o.get("type").getAsString().equals("minecraft:item")&&o.has("name"))drops.add(o.get("name").getAsString());o.entrySet().forEach(x->collectDrops(x.getValue(),drops));}
 }
 /**
  * Returns empty mutable maps when disabled, otherwise immutable copies. Prices are read as whole
  * numbers: longValueExact throws on a fractional or out-of-range config value, which aborts the
  * whole capture.
  */
 public static Result capture(MinecraftServer server,Map<String,Item> catalog,Set<String> blocked,JsonObject config){
  var roots=new TreeMap<String,Product>();var evidence=new TreeMap<String,Object>();var gates=new TreeMap<String,String>();
  if(!config.get("enabled").getAsBoolean())return new Result(roots,evidence,gates);
  var ops=server.registryAccess().createSerializationContext(JsonOps.INSTANCE);var biomes=GameAccess.biomes(server);
  // Features are cached by identity so one shared by many biomes is encoded once, and drop sets
  // are cached by block id. A feature that fails to encode is not cached and is retried at each
  // later sighting.
  var encoded=new IdentityHashMap<Feature<?>,JsonObject>();var dropCache=new HashMap<String,Set<String>>();
  // The End tag is checked before the Nether tag; biomes with neither are ungated.
  for(var entry:biomes.entrySet()){var holder=GameAccess.biomeHolder(biomes,entry.getKey()).orElseThrow();var gate=holder.is(BiomeTags.IS_END)?"minecraft:story/enter_the_end":holder.is(BiomeTags.IS_NETHER)?"minecraft:story/enter_the_nether":"";
   for(var group:entry.getValue().getGenerationSettings().features())for(var placed:group){for(var featureHolder:placed.value().getFeatures().toList()){var feature=featureHolder.value();var data=encoded.get(feature);if(data==null){try{data=Feature.DIRECT_CODEC.encodeStart(ops,feature).getOrThrow().getAsJsonObject();}catch(RuntimeException ignored){continue;}encoded.put(feature,data);}
    // Vanilla, unparsable and unregistered block ids are skipped. A block with an empty loot
    // table, or one that fails to encode, caches an empty drop set so it is not looked up again.
    if(!TYPES.contains(data.get("type").getAsString()))continue;var type=data.get("type").getAsString();for(var blockId:states(data.has("config")?data.get("config"):data)){if(blockId.startsWith("minecraft:"))continue;var blockKey=Identifier.tryParse(blockId);if(blockKey==null||!BuiltInRegistries.BLOCK.containsKey(blockKey))continue;var block=GameAccess.registeredBlock(blockKey);var lootDrops=dropCache.get(blockId);if(lootDrops==null){var table=GameAccess.blockLoot(server,block);lootDrops=Set.of();if(table!=LootTable.EMPTY)try{lootDrops=drops(LootTable.DIRECT_CODEC.encodeStart(ops,table).getOrThrow());}catch(RuntimeException ignored){}dropCache.put(blockId,lootDrops);}
     // Example: "minecraft:scattered_ore" contains "ore", so a block dropping itself is priced as
     // "ore" and one dropping another item as "drop", while log or leaf items use "wood" or
     // "leaves" in either family.
     var family=type.contains("ore")?"ore":"plant";
     // the cheapest source wins; an ungated biome offering the same item clears its gate
     for(var id:lootDrops){var item=catalog.get(id);if(item==null||id.startsWith("minecraft:")||blocked.contains(id)||item instanceof SpawnEggItem||GameAccess.enchantedBook(item)||ContextCatalog.enchanted(new ItemStack(item)))continue;var stack=new ItemStack(item);var profile=family;if(stack.is(ItemTags.LOGS))profile="wood";else if(stack.is(ItemTags.LEAVES))profile="leaves";else if(!id.equals(blockId)&&family.equals("ore"))profile="drop";var buy=config.get(profile).getAsBigDecimal().longValueExact();Money.check(buy);if(buy==0)continue;var previous=roots.get(id);if(previous!=null&&buy>=previous.buy()){if(gate.isBlank())gates.put(id,"");continue;}roots.put(id,new Product(buy,-1,true,false));
      // A first or strictly cheaper sighting replaces price, evidence and gate together, so the
      // evidence describes the source of the stored price; a zero config price leaves the item
      // unpriced.
      evidence.put(id,new TreeMap<>(Map.of("origin","NATURAL_FEATURE","profile",profile,"block",blockId,"biome",GameAccess.keyLocation(entry.getKey()).toString(),"featureType",type,"lootTable",GameAccess.blockLootId(block),"resaleAudited",false)));gates.put(id,gate);}}}}}
  // follow plantable roots through their crop harvests
  var queue=new ArrayDeque<>(roots.keySet());var cropsSeen=new HashSet<String>();
  // Only block items whose block is a CropBlock are followed, and each crop block is processed
  // once even when several seeds plant it.
  while(!queue.isEmpty()){var seed=queue.remove();var item=catalog.get(seed);if(!(item instanceof BlockItem planting)||!(planting.getBlock() instanceof CropBlock crop))continue;var cropId=BuiltInRegistries.BLOCK.getKey(crop).toString();if(!cropsSeen.add(cropId))continue;var table=GameAccess.blockLoot(server,crop);if(table==LootTable.EMPTY)continue;Set<String> harvest;try{harvest=drops(LootTable.DIRECT_CODEC.encodeStart(ops,table).getOrThrow());}catch(RuntimeException ignored){continue;}
   // Harvests that already have a price keep it. New ones take the plant price and the seed's gate
   // and are queued, so a harvest that itself plants a crop is expanded in turn.
   for(var id:harvest){var product=catalog.get(id);if(product==null||id.startsWith("minecraft:")||blocked.contains(id)||roots.containsKey(id)||product instanceof SpawnEggItem||GameAccess.enchantedBook(product)||ContextCatalog.enchanted(new ItemStack(product)))continue;var buy=config.get("plant").getAsBigDecimal().longValueExact();Money.check(buy);if(buy==0)continue;roots.put(id,new Product(buy,-1,true,false));gates.put(id,gates.getOrDefault(seed,""));var source=new TreeMap<String,Object>();source.put("origin","NATURAL_FEATURE");source.put("profile","crop");source.put("growthFromItem",seed);source.put("cropBlock",cropId);source.put("lootTable",GameAccess.blockLootId(crop));source.put("resaleAudited",false);evidence.put(id,source);queue.add(id);}}
  // Immutable copies are returned so callers cannot alter the captured result.
  return new Result(Map.copyOf(roots),Map.copyOf(evidence),Map.copyOf(gates));
 }
}
