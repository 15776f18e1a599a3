/*
 * Keeps a shop economy's whole state in one properties file: item prices, player balances, seller
 * progress, chest sale checkpoints and an auction market. Every mutator builds new copies of the
 * maps it changes and hands them to the full persist method. That method writes and syncs a
 * temporary file, atomically moves it over the store file, and only then replaces the in-memory
 * fields. A failed write therefore leaves memory and disk as they were. Shop purchases and sales
 * run in two phases: prepare records a pending transaction that locks the account, and finish or
 * resolve settles it. Market posts and claims lock the account the same way until resolveMarket.
 */
package dev.sybevex.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.LongSupplier;

/**
 * Each field is reassigned only by persist or read, never changed in place, so a method can hold
 * the current maps while it builds replacements.
 */
public final class Store implements Economy {
    private final Path file;
    /**
     * The products map is sorted by id. The pending map is keyed by player, so a player can have
     * at most one open shop transaction, and that transaction locks the account.
     */
    private Map<String, Product> products = new TreeMap<>(); private Map<UUID, Long> balances = new HashMap<>(); private Map<UUID, Pending> pending = new HashMap<>();
    /**
     * The manual set holds ids whose price must not be overwritten by the bulk default methods.
     * The chestSales map keeps the last receipt per chest, and sellChest uses that receipt as a
     * revision checkpoint.
     */
    private Set<String> manual = new HashSet<>(); private boolean defaultsInitialized; private Market.State market = Market.State.EMPTY; private Map<UUID, ChestSale> chestSales = new HashMap<>();
    /**
     * The reservedSellers map holds the seller progress to commit when a pending sale succeeds.
     * The migrationBackupNeeded flag is set by read for files older than schema 6 and cleared by
     * the first successful persist.
     */
    private Map<UUID, Seller> sellers=new HashMap<>(); private Map<UUID,Seller> reservedSellers=new HashMap<>(); private final LongSupplier clock; private boolean migrationBackupNeeded; private boolean policiesEnabled=true;

    public Store(Path file) throws IOException { this(file, realClock()); }
    // Wall-clock start time advanced by the monotonic nano timer, so it never runs backwards.
    private static LongSupplier realClock(){long wall=System.currentTimeMillis(),nano=System.nanoTime();return()->wall+Math.max(0,(System.nanoTime()-nano)/1_000_000);}
    /**
     * If the file exists and read found an old schema, the constructor persists at once. That
     * rewrites the file as schema 6 and also writes the pre-migration backup.
     */
    public Store(Path file, LongSupplier clock) throws IOException { this.file=file; this.clock=Objects.requireNonNull(clock); Files.createDirectories(file.toAbsolutePath().getParent()); if(Files.exists(file)){read(); if(migrationBackupNeeded)persist(products,balances,pending,manual);} }

    public boolean policiesEnabled(){return policiesEnabled;}
    /**
     * The persist method reads this field directly rather than taking it as a parameter, so the
     * flag is set first and rolled back if the write throws.
     */
    public void setPoliciesEnabled(boolean enabled)throws IOException{if(enabled==policiesEnabled)return;boolean previous=policiesEnabled;policiesEnabled=enabled;try{persist(products,balances,pending,manual);}catch(IOException|RuntimeException exception){policiesEnabled=previous;throw exception;}}
    /**
     * With policies off, sale earnings go through the unrestricted progress update instead of the
     * policy-checked one.
     */
    private Seller paid(Seller before,long total,long now){return policiesEnabled?before.paid(total,now):before.paidUnrestricted(total,now);}

    /**
     * The product method returns Product.UNCONFIGURED for unknown ids, so callers never receive
     * null.
     */
    public Map<String, Product> products(){return Map.copyOf(products);} public boolean knownAccount(UUID player){return sellers.containsKey(player)||balances.containsKey(player)||pending.containsKey(player);} public Product product(String id){return products.getOrDefault(id, Product.UNCONFIGURED);}
    /**
     * Every id is validated before anything is written, so one bad id rejects the whole batch. Ids
     * already present keep their price, and nothing is persisted when no new id appeared.
     */
    public void discover(Collection<String> ids) throws IOException {TreeMap<String,Product> next=new TreeMap<>(products); for(String id:ids){validateId(id);next.putIfAbsent(id,Product.UNCONFIGURED);} if(!next.equals(products))persist(next,balances,pending,manual);}
    public void configure(String id, Product product) throws IOException { if(!products.containsKey(id)) throw new IllegalArgumentException("Item no registrado."); TreeMap<String,Product> next=new TreeMap<>(products); next.put(id,product); HashSet<String> nextManual=new HashSet<>(manual); nextManual.add(id); persist(next,balances,pending,nextManual);} 
    /**
     * This runs only once: after the first call, defaultsInitialized is true and later calls
     * return 0. A default applies only to an id that is already registered, not manual, and still
     * unconfigured. The method persists even when nothing changed, just to record the initialized
     * flag.
     */
    public boolean isManual(String id){return manual.contains(id);} public int applyDefaults(Map<String,Product> defaults)throws IOException{if(defaultsInitialized)return 0;TreeMap<String,Product> next=new TreeMap<>(products);int changed=0;for(Map.Entry<String,Product> entry:defaults.entrySet()) if(next.containsKey(entry.getKey())&&!manual.contains(entry.getKey())&&next.get(entry.getKey()).equals(Product.UNCONFIGURED)){next.put(entry.getKey(),entry.getValue());changed++;} persist(next,balances,pending,manual,true);return changed;}
    /**
     * For ids not marked manual: an unconfigured "minecraft:" id takes its default when one
     * exists. Any other namespace is reset to UNCONFIGURED, and an already priced "minecraft:" id
     * is left alone. For example, an unconfigured minecraft:stone with a default and a priced,
     * non-manual mod:gem both count, giving a return of 2.
     */
    public int applyVanillaDefaults(Map<String,Product> defaults)throws IOException{TreeMap<String,Product> next=new TreeMap<>(products);int changed=0;for(Map.Entry<String,Product> entry:products.entrySet()){String id=entry.getKey();if(manual.contains(id))continue;Product value=entry.getValue(),replacement=value;if(id.startsWith("minecraft:")&&value.equals(Product.UNCONFIGURED)&&defaults.containsKey(id))replacement=defaults.get(id);else if(!id.startsWith("minecraft:"))replacement=Product.UNCONFIGURED;if(!replacement.equals(value)){next.put(id,replacement);changed++;}}if(changed>0||!defaultsInitialized)persist(next,balances,pending,manual,true);return changed;}
    /**
     * After a restore, a "minecraft:" id loses its manual flag, so later bulk defaults may replace
     * it again. An id from any other namespace gains the flag, which shields it from the reset in
     * applyVanillaDefaults.
     */
    public void restoreDefault(String id,Product value)throws IOException{if(!products.containsKey(id))throw new IllegalArgumentException("Item no registrado.");TreeMap<String,Product> next=new TreeMap<>(products);next.put(id,value);HashSet<String> nextManual=new HashSet<>(manual);if(id.startsWith("minecraft:"))nextManual.remove(id);else nextManual.add(id);persist(next,balances,pending,nextManual);}
    /**
     * This overwrites every non-manual registered id that has a default, even one that is already
     * configured. The count uses the value returned by put, so re-applying the same price adds
     * nothing. For example, a price of 100 replaced by 100 counts 0, while 100 replaced by 120
     * counts 1.
     */
    public int applyAutomatic(Map<String, Product> defaults) throws IOException { TreeMap<String,Product> next=new TreeMap<>(products); int changed=0; for(String id:products.keySet()) if(!manual.contains(id)&&defaults.containsKey(id)){Product value=defaults.getOrDefault(id,Product.UNCONFIGURED); if(!value.equals(next.put(id,value)))changed++;} if(changed>0||!defaultsInitialized)persist(next,balances,pending,manual,true); return changed;}
    /**
     * The restored value is stored as automatic, so applyAutomatic may later replace it.
     */
    public void restoreAutomatic(String id, Product value) throws IOException { if(!products.containsKey(id))throw new IllegalArgumentException("Item no registrado."); TreeMap<String,Product> next=new TreeMap<>(products); next.put(id,value); HashSet<String> flags=new HashSet<>(manual); flags.remove(id); persist(next,balances,pending,flags); }
    /**
     * A player with no stored progress starts from Seller.initial at the current time. The result
     * is advanced to now, but it is not saved here.
     */
    public Seller seller(UUID player){long now=clock.getAsLong();return sellers.getOrDefault(player,Seller.initial(now)).advance(now);} 
    public Market.State market(){return market;} public ChestSale chestSale(UUID chest){return chestSales.get(chest);}
    /**
     * The revision check orders repeat sales of one chest. A chest with no receipt needs
     * expectedRevision 0. An existing receipt needs the same owner, the same location and a
     * matching revision. The new receipt carries expectedRevision + 1, so a first sale at 0 yields
     * revision 1, and the next sale must pass 1. The owner's balance and seller progress are
     * credited in the same write.
     */
    public ChestSale sellChest(UUID chest,UUID owner,String location,long expectedRevision,long total,String inventory)throws IOException{unlocked(owner);Money.check(total);ChestSale previous=chestSales.get(chest);if(expectedRevision<0||(previous==null?expectedRevision!=0:!previous.owner().equals(owner)||!previous.location().equals(location)||previous.revision()!=expectedRevision))throw new IllegalStateException("Chest checkpoint mismatch; contact an administrator.");long after=Math.addExact(balance(owner),total);Money.check(after);ChestSale receipt=new ChestSale(chest,owner,location,Math.addExact(expectedRevision,1),total,inventory);HashMap<UUID,ChestSale> receipts=new HashMap<>(chestSales);receipts.put(chest,receipt);HashMap<UUID,Long> nextBalances=new HashMap<>(balances);nextBalances.put(owner,after);HashMap<UUID,Seller> nextSellers=new HashMap<>(sellers);nextSellers.put(owner,paid(seller(owner),total,clock.getAsLong()));persist(products,nextBalances,pending,manual,defaultsInitialized,market,receipts,nextSellers,reservedSellers);return receipt;}
    public boolean locked(UUID player) { return pending.containsKey(player) || market.pending().containsKey(player); }
    /**
     * A listing is stored inactive, and a POST intent locks the seller until resolveMarket
     * confirms whether the items were taken from the inventory. The limits are 5,000 listings
     * overall and 100 per seller, and they count inactive listings too.
     */
    public Market.Listing beginListing(UUID seller, String name, String item, int quantity, String stack, long price) throws IOException { unlocked(seller); if(market.listings().size()>=5_000||market.listings().values().stream().filter(l->l.seller().equals(seller)).count()>=100) throw new IllegalArgumentException("Limite de anuncios alcanzado."); Market.Listing listing=new Market.Listing(UUID.randomUUID(),seller,name,item,quantity,stack,price,System.currentTimeMillis(),false); HashMap<UUID,Market.Listing> listings=new HashMap<>(market.listings()); listings.put(listing.id(),listing); HashMap<UUID,Market.Pending> intents=new HashMap<>(market.pending()); intents.put(seller,new Market.Pending(seller,Market.Action.POST,listing.id())); persistMarket(new Market.State(listings,market.parcels(),intents),balances); return listing; }
    /**
     * A saved POST activates the listing, and an unsaved POST deletes it. A saved CLAIM removes
     * the parcel, while an unsaved CLAIM keeps the parcel so it can be claimed again. The intent
     * is dropped in every case, which unlocks the player.
     */
    public void resolveMarket(UUID player,boolean afterInventorySaved) throws IOException { Market.Pending intent=market.pending().get(player); if(intent==null) throw new IllegalArgumentException("No hay operacion AH pendiente."); HashMap<UUID,Market.Listing> listings=new HashMap<>(market.listings()); HashMap<UUID,Market.Parcel> parcels=new HashMap<>(market.parcels()); HashMap<UUID,Market.Pending> intents=new HashMap<>(market.pending()); intents.remove(player); if(intent.action()==Market.Action.POST){if(afterInventorySaved)listings.put(intent.asset(),listings.get(intent.asset()).activate());else listings.remove(intent.asset());}else if(afterInventorySaved)parcels.remove(intent.asset()); persistMarket(new Market.State(listings,parcels,intents),balances); }
    /**
     * Both buyer and seller must be unlocked. The total is computed with exact multiplication:
     * price 250 times quantity 4 is 1000. The buyer pays from the balance and the seller is
     * credited in the same write. Buying 4 of 10 leaves the listing at 6, and buying all 10
     * removes it. The bought goods become a parcel owned by the buyer.
     */
    public Market.Parcel purchaseListing(UUID buyer,UUID listingId,int quantity)throws IOException{unlocked(buyer);Market.Listing listing=activeListing(listingId);unlocked(listing.seller());if(listing.seller().equals(buyer))throw new IllegalArgumentException("No puedes comprar tu propio anuncio.");if(quantity<1||quantity>listing.quantity())throw new IllegalArgumentException("No quedan suficientes unidades en el anuncio.");long total=Math.multiplyExact(listing.price(),quantity);Money.check(total);long buyerBalance=balance(buyer);if(buyerBalance<total)throw new IllegalArgumentException("Saldo insuficiente.");long sellerBalance=Math.addExact(balance(listing.seller()),total);Money.check(sellerBalance);HashMap<UUID,Long> nextBalances=new HashMap<>(balances);nextBalances.put(buyer,buyerBalance-total);nextBalances.put(listing.seller(),sellerBalance);HashMap<UUID,Market.Listing> listings=new HashMap<>(market.listings());if(quantity==listing.quantity())listings.remove(listingId);else listings.put(listingId,listing.withQuantity(listing.quantity()-quantity));HashMap<UUID,Market.Parcel> parcels=new HashMap<>(market.parcels());Market.Parcel parcel=listing.parcel(buyer,quantity);parcels.put(parcel.id(),parcel);persistMarket(new Market.State(listings,parcels,market.pending()),nextBalances);return parcel;}
    /**
     * All units still on the listing go back to the seller as a parcel. Only active listings can
     * be cancelled, so a listing still in its POST phase cannot.
     */
    public Market.Parcel cancelListing(UUID seller,UUID listingId)throws IOException{unlocked(seller);Market.Listing listing=activeListing(listingId);if(!listing.seller().equals(seller))throw new IllegalArgumentException("Este anuncio pertenece a otro jugador.");HashMap<UUID,Market.Listing> listings=new HashMap<>(market.listings());listings.remove(listingId);HashMap<UUID,Market.Parcel> parcels=new HashMap<>(market.parcels());Market.Parcel parcel=listing.parcel(seller,listing.quantity());parcels.put(parcel.id(),parcel);persistMarket(new Market.State(listings,parcels,market.pending()),balances);return parcel;}
    /**
     * The parcel stays in the market until resolveMarket, and the CLAIM intent locks the player in
     * the meantime.
     */
    public Market.Parcel beginClaim(UUID player,UUID parcelId)throws IOException{unlocked(player);Market.Parcel parcel=market.parcels().get(parcelId);if(parcel==null||!parcel.owner().equals(player))throw new IllegalArgumentException("Entrega no disponible.");HashMap<UUID,Market.Pending> intents=new HashMap<>(market.pending());intents.put(player,new Market.Pending(player,Market.Action.CLAIM,parcelId));persistMarket(new Market.State(market.listings(),market.parcels(),intents),balances);return parcel;}
    private Market.Listing activeListing(UUID id){Market.Listing listing=market.listings().get(id);if(listing==null||!listing.active())throw new IllegalArgumentException("El anuncio ya no esta disponible.");return listing;}
    /**
     * Market changes keep the shop state and the chest receipts and sellers as they are, and
     * replace only the market and, if given, the balances.
     */
    private void persistMarket(Market.State next,Map<UUID,Long> nextBalances)throws IOException{persist(products,nextBalances,pending,manual,defaultsInitialized,next);}

    /**
     * An account with no entry reads as 0.
     */
    @Override public long balance(UUID player) { return balances.getOrDefault(player, 0L); }
    @Override public Map<UUID, Pending> pending() { return Map.copyOf(pending); }

    /**
     * A locked account is refused, so an admin edit cannot race an open transaction whose before
     * balance read checks on reload.
     */
    @Override public void setBalance(UUID player, long cents) throws IOException { unlocked(player); Money.check(cents); var next = new HashMap<>(balances); next.put(player, cents); persist(products, next, pending, manual); }

    @Override public Pending prepare(UUID player, String item, int quantity, boolean buying, long total) throws IOException {
        unlocked(player); validateId(item);
        // A total of zero is rejected, so every pending transaction moves the balance. The read
        // method relies on this when it checks the direction of the change.
        Money.check(total); if (total == 0 || quantity < 1 || quantity > InventoryPlan.MAX_QUANTITY) throw new IllegalArgumentException("Operacion invalida.");
        // For a balance of 500, buying for 200 gives an after value of 300, and selling for 200
        // gives 700. The after value must pass the same Money.check as any stored balance.
        long before = balance(player), after = buying ? Math.subtractExact(before, total) : Math.addExact(before, total); Money.check(after);
        var tx = new Pending(UUID.randomUUID(), player, before, after, item, quantity, buying, clock.getAsLong());
        // The balance map itself is not touched; only the before and after values are recorded.
        // For a sale, the seller progress advanced to now is stored, and the progress that
        // includes this payment is kept as a reservation. The reservation is committed only when
        // the sale resolves successfully.
        var next = new HashMap<>(pending); next.put(player, tx); var nextSellers=new HashMap<>(sellers);var reservations=new HashMap<>(reservedSellers);if(!buying){Seller beforeProgress=seller(player);reservations.put(player,paid(beforeProgress,total,beforeProgress.updated()));nextSellers.put(player,beforeProgress);}persist(products, balances, next, manual,defaultsInitialized,market,chestSales,nextSellers,reservations); return tx;
    }

    @Override public void finish(UUID transaction) throws IOException {
        // Transactions are stored by player, so looking one up by transaction id scans all pending
        // entries.
        var tx = pending.values().stream().filter(p -> p.transaction().equals(transaction)).findFirst().orElseThrow(() -> new IllegalArgumentException("Transaccion no pendiente."));
        resolve(tx.player(), true);
    }

    /**
     * When useAfterBalance is false, the before balance is written back, which equals the
     * unchanged stored value. The reservation is removed in both cases, but it reaches the sellers
     * map only on success.
     */
    @Override public void resolve(UUID player, boolean useAfterBalance) throws IOException {
        var tx = pending.get(player); if (tx == null) throw new IllegalArgumentException("No hay transaccion pendiente.");
        var nextBalances = new HashMap<>(balances); nextBalances.put(player, useAfterBalance ? tx.after() : tx.before());
        var nextPending = new HashMap<>(pending); nextPending.remove(player);
        var nextSellers=new HashMap<>(sellers);var reservations=new HashMap<>(reservedSellers);Seller committed=reservations.remove(player);if(useAfterBalance&&committed!=null)nextSellers.put(player,committed);
        persist(products, nextBalances, nextPending, manual,defaultsInitialized,market,chestSales,nextSellers,reservations);
    }

    /**
     * The shop pending map and the market intents share one lock check, so an account can never
     * have both kinds of operation open.
     */
    private void unlocked(UUID player) { if (locked(player)) throw new IllegalStateException("Cuenta bloqueada: un admin debe revisar /shopadmin pending y /ahadmin pending."); }
    /**
     * Ids must have the form namespace:path in lowercase, and the path may contain slashes, for
     * example minecraft:stone.
     */
    private static void validateId(String id) {
        if (!id.matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new IllegalArgumentException("ID invalido.");
    }

    /**
     * These overloads fill each parameter that is left out with the current field value, and all
     * of them end in the nine-argument persist method.
     */
    private void persist(Map<String, Product> newProducts, Map<UUID, Long> newBalances,
            Map<UUID, Pending> newPending, Set<String> newManual) throws IOException { persist(newProducts,newBalances,newPending,newManual,defaultsInitialized); }

    private void persist(Map<String, Product> newProducts, Map<UUID, Long> newBalances,
            Map<UUID, Pending> newPending, Set<String> newManual, boolean initialized) throws IOException { persist(newProducts,newBalances,newPending,newManual,initialized,market); }

    private void persist(Map<String, Product> newProducts, Map<UUID, Long> newBalances,
            Map<UUID, Pending> newPending, Set<String> newManual, boolean initialized, Market.State newMarket) throws IOException { persist(newProducts,newBalances,newPending,newManual,initialized,newMarket,chestSales); }
    private void persist(Map<String, Product> newProducts, Map<UUID, Long> newBalances,
            Map<UUID, Pending> newPending, Set<String> newManual, boolean initialized, Market.State newMarket,
            Map<UUID, ChestSale> newChestSales) throws IOException { persist(newProducts,newBalances,newPending,newManual,initialized,newMarket,newChestSales,sellers,reservedSellers); }
    /**
     * This method is the only path that changes state. The properties are built first, then the
     * file is written, and the fields are replaced only after the atomic move succeeds.
     */
    private void persist(Map<String, Product> newProducts, Map<UUID, Long> newBalances, Map<UUID, Pending> newPending, Set<String> newManual, boolean initialized, Market.State newMarket, Map<UUID, ChestSale> newChestSales, Map<UUID, Seller> newSellers, Map<UUID, Seller> newReservations) throws IOException {
        // Chest locations are stored in Base64 because every value is later split on commas, and
        // raw text in a middle field could shift the field count.
        var p = new Properties(); p.setProperty("schema", "6"); p.setProperty("policies.enabled",Boolean.toString(policiesEnabled));newSellers.forEach((id,value)->p.setProperty("seller."+id,value.encode()));newReservations.forEach((id,value)->p.setProperty("sellerpending."+id,value.encode())); newChestSales.forEach((id,v)->p.setProperty("chestsale."+id,String.join(",",v.owner().toString(),Base64.getEncoder().encodeToString(v.location().getBytes(StandardCharsets.UTF_8)),Long.toString(v.revision()),Long.toString(v.total()),v.inventory())));p.setProperty("defaults.initialized",Boolean.toString(initialized)); newManual.forEach(id -> p.setProperty("manual." + id, "true"));
        newProducts.forEach((id, v) -> p.setProperty("product." + id, v.buy() + "," + v.sell() + "," + v.buyEnabled() + "," + v.sellEnabled() + "," + v.sellLot()));
        newBalances.forEach((id, value) -> p.setProperty("balance." + id, value.toString()));
        // Listing seller names are stored in Base64 for the same reason. The other free-text
        // fields are written as they are.
        newPending.forEach((id, v) -> p.setProperty("pending." + id, String.join(",", v.transaction().toString(), Long.toString(v.before()), Long.toString(v.after()), v.item(), Integer.toString(v.quantity()), Boolean.toString(v.buying()), Long.toString(v.createdAt()))));newMarket.listings().forEach((id,v)->p.setProperty("listing."+id,String.join(",",v.seller().toString(),Base64.getEncoder().encodeToString(v.sellerName().getBytes(StandardCharsets.UTF_8)),v.item(),Integer.toString(v.quantity()),v.stack(),Long.toString(v.price()),Long.toString(v.createdAt()),Boolean.toString(v.active()))));newMarket.parcels().forEach((id,v)->p.setProperty("parcel."+id,String.join(",",v.owner().toString(),v.item(),Integer.toString(v.quantity()),v.stack())));newMarket.pending().forEach((id,v)->p.setProperty("marketpending."+id,v.action().name()+","+v.asset()));
        // The temporary file is forced to disk before the move. When migrating, the backup is
        // named after the first 12 hex digits of the SHA-256 hash of the old file's bytes, so the
        // same file gives the same name and is not written twice. The backup uses its own
        // temporary file, sync and atomic move.
        var temp = file.resolveSibling(file.getFileName() + ".tmp"); try { try (OutputStream out = Files.newOutputStream(temp, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) { p.store(out, "SybeVex - cents; -1 = unconfigured; edit only with server stopped"); } try (FileChannel channel = FileChannel.open(temp, StandardOpenOption.WRITE)) { channel.force(true); } if(migrationBackupNeeded){byte[] original=Files.readAllBytes(file);String hash;try{hash=HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(original));}catch(NoSuchAlgorithmException e){throw new IllegalStateException(e);}Path backup=file.resolveSibling(file.getFileName()+".pre-schema6-"+hash.substring(0,12)+".bak");if(!Files.exists(backup)){Path backupTemp=backup.resolveSibling(backup.getFileName()+".tmp");Files.write(backupTemp,original,StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING,StandardOpenOption.WRITE);try(FileChannel channel=FileChannel.open(backupTemp,StandardOpenOption.WRITE)){channel.force(true);}Files.move(backupTemp,backup,StandardCopyOption.ATOMIC_MOVE);}}
        // Each stored field gets a fresh copy of the caller's map, so later changes to the
        // argument maps do not reach this object.
        Files.move(temp,file,StandardCopyOption.REPLACE_EXISTING,StandardCopyOption.ATOMIC_MOVE);}catch(IOException e){throw new IOException("No se pudo persistir SybeVex; operacion cancelada/bloqueada.",e);} products = new TreeMap<>(newProducts); balances = new HashMap<>(newBalances); pending = new HashMap<>(newPending); manual = new HashSet<>(newManual); defaultsInitialized=initialized; market=newMarket; chestSales=new HashMap<>(newChestSales); sellers=new HashMap<>(newSellers); reservedSellers=new HashMap<>(newReservations); migrationBackupNeeded=false;
    }
    /**
     * Only the exact strings "true" and "false" are accepted, whereas Boolean.parseBoolean alone
     * would read any other text as false.
     */
    private static boolean bool(String text){if(!text.equals("true")&&!text.equals("false"))throw new IllegalArgumentException("Boolean invalido.");return Boolean.parseBoolean(text);}
    /**
     * A reservation matches if either the unrestricted or the policy-checked payment reproduces
     * it, so the check holds whatever the current policy setting is. If the checked payment throws
     * IllegalArgumentException, the reservation counts as a mismatch.
     */
    private static boolean validReservation(Seller before,Seller reserved,long total,long time){if(before.paidUnrestricted(total,time).equals(reserved))return true;try{return before.paid(total,time).equals(reserved);}catch(IllegalArgumentException e){return false;}}
    // Rescales monetary fields and seller progress stored by schemas older than 6.
    private static void scaleLegacy(Properties p){for(String key:p.stringPropertyNames()){String[] fields=p.getProperty(key).split(",",-1);int[] indices=key.startsWith("product.")?new int[]{0,1}:key.startsWith("balance.")?new int[]{0}:key.startsWith("pending.")?new int[]{1,2}:key.startsWith("listing.")?new int[]{5}:key.startsWith("chestsale.")?new int[]{3}:new int[0];for(int i:indices){long value=Long.parseLong(fields[i]);if(!(key.startsWith("product.")&&value==-1))fields[i]=Long.toString(Money.fromLegacy(value));}if((key.startsWith("seller.")||key.startsWith("sellerpending."))){if(fields.length!=6)throw new IllegalArgumentException("Corrupt seller progress.");long fraction=Long.parseLong(fields[5]);if(fraction<0||fraction>=Seller.HOUR)throw new IllegalArgumentException("Invalid seller remainder.");fraction*=10;fields[1]=Long.toString(Math.multiplyExact(Long.parseLong(fields[1]),10));fields[4]=Long.toString(Math.addExact(Money.fromLegacy(Long.parseLong(fields[4])),fraction/Seller.HOUR));fields[5]=Long.toString(fraction%Seller.HOUR);}p.setProperty(key,String.join(",",fields));}}
    /**
     * Any RuntimeException raised while checking is wrapped in an IOException, so the constructor
     * fails rather than build a store from a partly loaded file.
     */
    private void read() throws IOException { var p = new Properties(); try (InputStream in = Files.newInputStream(file)) { p.load(in); } try {
        // A schema that is absent or not in the list ends in the corrupt-data IOException. Legacy
        // money values are rescaled before any key is parsed.
        var schema=p.getProperty("schema");if(!Set.of("1","2","3","4","5","6").contains(schema))throw new IllegalArgumentException("Schema incompatible.");if(!schema.equals("6"))scaleLegacy(p);HashMap<UUID,Market.Listing> listings=new HashMap<>();HashMap<UUID,Market.Parcel> parcels=new HashMap<>();HashMap<UUID,Market.Pending> marketPending=new HashMap<>();
        // Splitting with limit -1 keeps trailing empty fields, so the field-count checks see
        // exactly the stored shape. Each key prefix is accepted only from the schema that
        // introduced it, and any other key rejects the file.
        for (String key : p.stringPropertyNames()) { String[] v = p.getProperty(key).split(",", -1);
            // Every key is parsed on its own, in no fixed order, so the checks that compare
            // several entries run after the loop instead.
            if(key.startsWith("chestsale.")&&Set.of("4","5","6").contains(schema)){if(v.length!=5)throw new IllegalArgumentException("Corrupt chest checkpoint.");UUID id=UUID.fromString(key.substring(10));chestSales.put(id,new ChestSale(id,UUID.fromString(v[0]),new String(Base64.getDecoder().decode(v[1]),StandardCharsets.UTF_8),Long.parseLong(v[2]),Long.parseLong(v[3]),v[4]));}
            else if(key.startsWith("sellerpending.")&&Set.of("5","6").contains(schema))reservedSellers.put(UUID.fromString(key.substring(14)),Seller.decode(p.getProperty(key)));
            else if(key.startsWith("seller.")&&Set.of("5","6").contains(schema))sellers.put(UUID.fromString(key.substring(7)),Seller.decode(p.getProperty(key)));
            else if (key.startsWith("product.")) { String id = key.substring(8); validateId(id); if (v.length != (Set.of("5","6").contains(schema)?5:4)) throw new IllegalArgumentException("Producto corrupto."); products.put(id, new Product(Long.parseLong(v[0]), Long.parseLong(v[1]), bool(v[2]), bool(v[3]), v.length == 5 ? Integer.parseInt(v[4]) : 1)); }
            else if (key.startsWith("balance.")){ long value=Long.parseLong(v[0]);Money.check(value); if(v.length!=1) throw new IllegalArgumentException("Saldo corrupto."); balances.put(UUID.fromString(key.substring(8)), value); }
            else if (key.startsWith("pending.")) { if(v.length!=7)throw new IllegalArgumentException("Transaccion corrupta."); var player=UUID.fromString(key.substring(8)); var tx=new Pending(UUID.fromString(v[0]),player,Long.parseLong(v[1]),Long.parseLong(v[2]),v[3],Integer.parseInt(v[4]),bool(v[5]),Long.parseLong(v[6])); Money.check(tx.before());Money.check(tx.after());validateId(tx.item());if(tx.quantity()<1||tx.quantity()>InventoryPlan.MAX_QUANTITY||tx.createdAt()<0)throw new IllegalArgumentException("Transaccion invalida.");if(tx.buying()?tx.after()>=tx.before():tx.after()<=tx.before())throw new IllegalArgumentException("Delta de transaccion invalido."); pending.put(player, tx); }
            else if(key.startsWith("listing.")&&Set.of("3","4","5","6").contains(schema)){if(v.length!=8)throw new IllegalArgumentException("Anuncio corrupto.");UUID id=UUID.fromString(key.substring(8));listings.put(id,new Market.Listing(id,UUID.fromString(v[0]),new String(Base64.getDecoder().decode(v[1]),StandardCharsets.UTF_8),v[2],Integer.parseInt(v[3]),v[4],Long.parseLong(v[5]),Long.parseLong(v[6]),bool(v[7])));}
            else if(key.startsWith("parcel.")&&Set.of("3","4","5","6").contains(schema)){if(v.length!=4)throw new IllegalArgumentException("Entrega corrupta.");UUID id=UUID.fromString(key.substring(7));parcels.put(id,new Market.Parcel(id,UUID.fromString(v[0]),v[1],Integer.parseInt(v[2]),v[3]));}
            else if(key.startsWith("marketpending.")&&Set.of("3","4","5","6").contains(schema)){if(v.length!=2)throw new IllegalArgumentException("Bloqueo AH corrupto.");UUID id=UUID.fromString(key.substring(14));marketPending.put(id,new Market.Pending(id,Market.Action.valueOf(v[0]),UUID.fromString(v[1])));}
            else if(key.startsWith("manual.")&&!schema.equals("1")){String id=key.substring(7);validateId(id);if(v.length!=1||!bool(v[0]))throw new IllegalArgumentException("Origen de precio invalido.");manual.add(id);}
            else if(key.equals("defaults.initialized")&&!schema.equals("1")){if(v.length!=1)throw new IllegalArgumentException("Inicializacion invalida.");defaultsInitialized=bool(v[0]);}
            else if(key.equals("policies.enabled")&&schema.equals("6")){if(v.length!=1)throw new IllegalArgumentException("Invalid policy setting.");policiesEnabled=bool(v[0]);}
            else if(!key.equals("schema")) throw new IllegalArgumentException("Campo desconocido: "+key); }
        // Schema 1 had no manual flags, so every product configured there is treated as manual.
        if(schema.equals("1"))products.forEach((id,v)->{if(!v.equals(Product.UNCONFIGURED))manual.add(id);});
        // The cross-checks are these. No account may have both a shop and a market operation open.
        // Each seller reservation needs a pending sale for that player and stored progress. The
        // change in sold must equal the transaction's delta, and the reservation must match a
        // payment recomputed at the transaction's time. Every manual id must be a product. Each
        // pending before value must equal the stored balance.
        market=new Market.State(listings,parcels,marketPending); if(pending.keySet().stream().anyMatch(marketPending::containsKey))throw new IllegalArgumentException("Cuenta con dos operaciones pendientes.");for(Map.Entry<UUID,Seller> entry:reservedSellers.entrySet()){Pending tx=pending.get(entry.getKey());Seller before=sellers.get(entry.getKey());if(tx==null||tx.buying()||before==null||entry.getValue().sold()-before.sold()!=tx.after()-tx.before()||!validReservation(before,entry.getValue(),tx.after()-tx.before(),tx.createdAt()))throw new IllegalArgumentException("Inconsistent seller reservation.");}if(!products.keySet().containsAll(manual))throw new IllegalArgumentException("Precio manual sin producto.");for(Pending tx:pending.values())if(balance(tx.player())!=tx.before())throw new IllegalArgumentException("Saldo pendiente inconsistente."); migrationBackupNeeded=!schema.equals("6"); } catch (RuntimeException e) { throw new IOException("Datos corruptos: " + file + ". Restaurar backup; no se reinicia el saldo.", e); } }
}
