/*
 * A server-side 9x6 chest menu that shows the shop catalogue in pages and, for admin menus, an
 * editor for one product's prices and switches. Slots 0–44 show up to 45 product icons per page,
 * and slots 45–53 hold the navigation, filter, account and mode controls. refresh() rebuilds the
 * whole display from shop state and this menu's fields (search, mod, page, selling, selected).
 * clicked and clickMenuButton change those fields and then call refresh. While selected is set,
 * the editor is drawn and slot clicks go to edit.
 */
package dev.sybevex.minecraft;

import dev.sybevex.core.Money;
import dev.sybevex.core.PriceEstimator;
import dev.sybevex.core.Product;
import dev.sybevex.core.Seller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemLore;

/** 9x6 shop catalogue and admin price editor; clicks never move items between slots. */
public final class ShopMenu extends ChestMenu {
    private final ShopRuntime shop;
    private final ServerPlayer owner;
    private final SimpleContainer display;
    private final boolean admin;
    private final String search;
    /**
     * Mod filter. The empty string is the first entry in the slot 47 cycle and is shown as no
     * filter.
     */
    private String mod;
    /**
     * Zero-based page. refresh clamps it to the valid range, so callers may step past either end.
     */
    private int page;
    /**
     * In selling mode the list is limited to products the owner holds, and the left and right
     * buttons trade places.
     */
    private boolean selling;
    /**
     * Price step in cents for the editor buttons. It starts at 1000, shown as 10.00.
     */
    private long step=1_000L;
    /**
     * Product id open in the editor; null means the catalogue is shown.
     */
    private String selected;
    private List<String> results=List.of();
    /**
     * Filled only by refresh, with the same keys as slotItems, so a click is matched against the
     * page as it was last drawn.
     */
    private final Map<Integer,Product> quotes=new HashMap<>();
    private final Map<Integer,String> slotItems=new HashMap<>();
    /**
     * Counts broadcastChanges calls between the light refreshes of the account or policy icon.
     */
    private int accountTicks;

    public ShopMenu(int id,Inventory playerInventory,ShopRuntime shop,boolean admin,String search,String mod,int page){
        this(id,playerInventory,shop,admin,search,mod,page,new SimpleContainer(54));
    }

    /**
     * Private so the same container can go both to the superclass and into the display field.
     */
    private ShopMenu(int id,Inventory playerInventory,ShopRuntime shop,boolean admin,String search,String mod,int page,SimpleContainer display){
        super(MenuType.GENERIC_9x6,id,playerInventory,display,6);
        this.shop=shop;owner=(ServerPlayer)playerInventory.player;this.admin=admin;this.search=search;this.mod=mod;this.page=page;this.display=display;
        // Admin menus always open in buy mode.
        selling=!admin&&shop.sellingView(owner);
        // Runs last, because rendering reads every field set above.
        refresh();
    }

    private MutableComponent text(String spanish,Object... args){return I18n.component(owner,spanish,args);}
    private ItemStack icon(Item item,String title,String...lore){
        ItemStack stack=new ItemStack(item);stack.set(DataComponents.CUSTOM_NAME,text(title).withStyle(ChatFormatting.GOLD));
        stack.set(DataComponents.LORE,new ItemLore(Arrays.stream(lore).map(this::text).toList()));return stack;
    }
    /**
     * A negative price means no price has been assigned; any other value is formatted as money.
     */
    private String price(long cents){return cents<0L?text("Sin asignar").getString():Money.format(cents);}
    private String status(boolean value){return text(value?"ACTIVA":"DESACTIVADA").getString();}

    /**
     * Checks the admin flag and the admin permission, and calls shop.item(id), before selected is
     * assigned; if any of these throws, the menu stays as it was.
     */
    public void selectProduct(String id){
        if(!admin)throw new IllegalArgumentException("Solo el menu admin puede editar.");
        shop.requireAdmin(owner.createCommandSourceStack());shop.item(id);selected=id;refresh();
    }

    private void refresh(){
        // Clearing the slot maps here keeps a click from reaching a product that is no longer
        // drawn.
        display.clearContent();quotes.clear();slotItems.clear();
        if(selected!=null){renderEditor();return;}
        results=shop.search(admin,search,mod);
        if(selling)results=results.stream().filter(id->owned(id)>0).toList();
        // The page count is rounded up and never below 1: 90 results give (90+44)/45=2 pages and
        // 91 give 3. The clamped page is stored with rememberView, so the shop can reopen this
        // view later.
        int pages=Math.max(1,(results.size()+44)/45);page=Math.max(0,Math.min(page,pages-1));shop.rememberView(owner,admin,search,mod,page,selling);
        // Fills slots 0–44 starting at offset page*45, and stops early on the last page.
        for(int i=0;i<45&&page*45+i<results.size();i++){
            String id=results.get(page*45+i);Product p=shop.product(id);quotes.put(i,p);slotItems.put(i,id);ItemStack stack=new ItemStack(shop.item(id));
            stack.set(DataComponents.LORE,new ItemLore(List.of(Component.literal(id),
                text("Compra: %s | %s",price(p.buy()),status(p.buyEnabled())),text("Venta por %s unidades: %s | %s",p.sellLot(),price(p.sell()),status(p.sellEnabled())),
                text("Politica: %s",text(shop.policyLabel(id)).getString()),
                text(admin?"Clic: configurar producto":p.equals(Product.UNCONFIGURED)?"Sin asignar: espera a que el admin asigne precios.":selling?"Izquierdo: vender | Derecho: comprar":"Izquierdo: comprar | Derecho: vender"),
                text("Clic: abrir ventana de cantidad y confirmar."),
                text("En tu inventario: %s",owned(id)))));display.setItem(i,stack);
        }
        display.setItem(45,icon(Items.ARROW,"Pagina anterior"));display.setItem(46,icon(Items.COMPASS,text("Buscar: %s",search.isEmpty()?text("todos").getString():search).getString(),"Izquierdo: buscar | Derecho: quitar filtros"));
        display.setItem(47,icon(Items.CHEST,text("Mod: %s",mod.isEmpty()?text("todos").getString():mod).getString(),"Izquierdo: siguiente | Derecho: anterior"));account(pages);
        display.setItem(50,icon(Items.EMERALD,"Tienda de jugadores / AH"));
        if(admin)display.setItem(51,icon(Items.EMERALD,"Ver tienda de jugadores"));
        else if(shop.allowed(owner.createCommandSourceStack(),"sybevex.admin"))display.setItem(51,icon(Items.WRITABLE_BOOK,"Administrar precios","Clic: abrir catalogo de administracion."));
        else display.setItem(51,icon(Items.MILK_BUCKET,"Quitar filtros"));display.setItem(52,icon(Items.ARROW,"Pagina siguiente"));display.setItem(53,icon(Items.BARRIER,"Cerrar"));
    }
    /**
     * Every 20th call refreshes only the account icons (or the policy icon in the editor) instead
     * of the whole display, so balance and progress stay current. It reuses the page-count formula
     * from refresh.
     */
    @Override public void broadcastChanges(){
        if(++accountTicks>=20){accountTicks=0;if(selected==null)account(Math.max(1,(results.size()+44)/45));
            else display.setItem(42,policyIcon());}
        super.broadcastChanges();
    }
    /**
     * Fills slot 48 (seller progress, or the policy toggle in admin menus) and slot 49 (balance).
     * The progress value is divided by 100 and shown to one decimal, so 4567 shows as 45.7.
     * timeNeeded is divided by 3,600,000 to turn milliseconds into hours, so 5,400,000 shows as
     * 1.5.
     */
    private void account(int pages){
        Seller seller=shop.seller(owner.getUUID());
        ItemStack progress=icon(Items.PAPER,text("Nivel %s/10 | Progreso: %s%%",seller.level(),String.format(Locale.ROOT,"%.1f",seller.progress()/100.0)).getString(),
            text("Pagina %s/%s",page+1,pages).getString(),text("%s productos",results.size()).getString(),
            text("Ventas acumuladas: %s",Money.format(seller.sold())).getString(),
            seller.level()==10?"Nivel maximo alcanzado.":text("Objetivo: %s vendidos y %s dias reales",Money.format(seller.nextSales()),seller.nextDays()).getString(),
            text("Faltan %s en ventas y %s horas reales",Money.format(seller.salesNeeded()),String.format(Locale.ROOT,"%.1f",seller.timeNeeded()/3_600_000.0)).getString(),"Ambas condiciones son necesarias. /shop level");
        // Copies level and raw progress into the icon's custom data, next to the displayed text.
        CompoundTag progressTag=new CompoundTag();progressTag.putInt("SybeVexSellerLevel",seller.level());progressTag.putInt("SybeVexSellerProgress",seller.progress());
        progress.set(DataComponents.CUSTOM_DATA,CustomData.of(progressTag));display.setItem(48,admin?policyIcon():progress);
        ItemStack balance=icon(Items.GOLD_INGOT,text("Saldo: %s",Money.format(shop.economy().balance(owner.getUUID()))).getString(),
            text("Vendedor nivel %s/10 | Limite: %s por hora",seller.level(),Money.format(seller.hourly())).getString(),
            shop.policiesEnabled()?text("Reserva disponible: %s | /shop level",Money.format(seller.available())).getString():"Politicas apagadas: ventas sin cuota",
            selling?"Modo venta: solo productos de tu inventario":"Modo compra: catalogo completo","Clic: alternar comprar / vender");
        // The SybeVexMode marker is added only in non-admin menus, where slot 49 switches between
        // buying and selling.
        if(!admin){CompoundTag marker=new CompoundTag();marker.putBoolean("SybeVexMode",true);balance.set(DataComponents.CUSTOM_DATA,CustomData.of(marker));}display.setItem(49,balance);
    }
    private ItemStack policyIcon(){return icon(shop.policiesEnabled()?Items.REDSTONE_TORCH:Items.LEVER,shop.policiesEnabled()?"Politicas: ACTIVADAS":"Politicas: APAGADAS","Solo admin. Clic: alternar para todo el servidor.","Apagadas: sin vetos, hitos ni cuotas economicas.","Los precios y activaciones manuales se conservan.");}

    /**
     * Reads the product straight from shop.store and lays out the editor: decrease/increase pairs
     * at 10/11 and 15/16, on/off toggles at 19/25, typed entry at 21/23, step at 31, and disable,
     * restore, policy and back at 40–42 and 53.
     */
    private void renderEditor(){
        Product p=shop.store.product(selected);display.setItem(4,icon(shop.item(selected),selected));
        display.setItem(10,icon(Items.REDSTONE,"Bajar precio de compra",text("Paso: %s",Money.format(step)).getString()));
        display.setItem(11,icon(Items.EMERALD,"Subir precio de compra",text("Actual: %s",price(p.buy())).getString()));
        display.setItem(15,icon(Items.REDSTONE,"Bajar precio de venta",text("Paso: %s",Money.format(step)).getString()));
        display.setItem(16,icon(Items.EMERALD,"Subir precio de venta",text("Actual: %s",price(p.sell())).getString()));
        display.setItem(19,icon(Items.LEVER,text("Compra: %s",status(p.buyEnabled())).getString(),"Clic: activar/desactivar"));
        display.setItem(25,icon(Items.LEVER,text("Venta: %s",status(p.sellEnabled())).getString(),"Clic: activar/desactivar"));
        display.setItem(20,icon(Items.GOLD_INGOT,text("Compra actual: %s",price(p.buy())).getString(),"Precio por unidad"));
        display.setItem(24,icon(Items.IRON_INGOT,text("Venta actual: %s",price(p.sell())).getString(),"Precio por unidad"));
        display.setItem(21,icon(Items.PAPER,"Escribir precio de compra","Clic: abrir campo de texto. No consume XP."));
        display.setItem(23,icon(Items.PAPER,"Escribir precio de venta","Clic: abrir campo de texto. No consume XP."));
        display.setItem(31,icon(Items.GOLD_NUGGET,text("Paso: %s",Money.format(step)).getString(),"Clic: 0.10 / 10.00 / 100.00 / 1000.00"));
        display.setItem(42,policyIcon());
        display.setItem(40,icon(Items.BARRIER,"Desactivar compra y venta"));
        PriceEstimator.Estimate base=shop.recommended(selected);
        display.setItem(41,icon(Items.CRAFTING_TABLE,"Restaurar politica automatica",text("Compra base: %s | Venta base: %s",price(base.buy()),price(base.sell())).getString(),base.recipeBased()?text("Estimado a partir de recetas; pasos: %s",base.depth()).getString():"Estimado por material/rareza",p.equals(Product.UNCONFIGURED)?"Sin asignar":shop.store.isManual(selected)?"Configuracion actual: manual":"Configuracion actual: automatica"));
        display.setItem(53,icon(Items.ARROW,"Volver al catalogo"));
    }
    /**
     * Closes the menu first, so the clickable chat line that fills in the suggested command is
     * seen with no screen open.
     */
    private void suggest(String command,String label){
        owner.closeContainer();
        owner.sendSystemMessage(text("%s [Clic aqui]",text(label).getString()).setStyle(Style.EMPTY.withClickEvent(new ClickEvent.SuggestCommand(command))));
    }

    /**
     * Acts only for the owner while this menu is open. It checks the thread and permissions on
     * every click, and accepts only plain left or right pickups on the 54 display slots; any other
     * input does nothing.
     */
    @Override public void clicked(int slot,int button,ContainerInput type,Player player){
        if(player!=owner||owner.containerMenu!=this)return;
        try{
        shop.thread();
        if(!shop.allowed(owner.createCommandSourceStack(),"sybevex.use"))throw new IllegalArgumentException("Sin permiso.");
        if(admin)shop.requireAdmin(owner.createCommandSourceStack());
        if(type!=ContainerInput.PICKUP||(button!=0&&button!=1)||slot<0||slot>=54)return;
        if(selected!=null){edit(slot);return;}
        if(slotItems.containsKey(slot)){
            String id=slotItems.get(slot);
            if(admin){selected=id;refresh();}
            else // In selling mode the mouse buttons are swapped.
                OrderMenu.openShop(owner,shop,id,selling?button==1:button==0,quotes.get(slot));
            return;
        }
        switch(slot){
            case 45:page--;refresh();break;case 46:if(button==1)shop.open(owner,admin,"","",0);else SearchMenu.open(owner,shop,admin,search,mod,page);break;
            // Cycles through the empty entry plus the shop's mods with wrap-around. With mods
            // [a,b] the list is ["",a,b]; from b, a left click gives floorMod(3,3)=0, which clears
            // the filter. An unknown mod has index -1, so a left click goes to the empty entry.
            case 47:List<String> mods=new ArrayList<>();mods.add("");mods.addAll(shop.mods());mod=mods.get(Math.floorMod(mods.indexOf(mod)+(button==0?1:-1),mods.size()));page=0;refresh();break;
            case 48:if(admin){shop.setPoliciesEnabled(owner.createCommandSourceStack(),!shop.policiesEnabled());refresh();}break;
            case 49:if(!admin){selling=!selling;page=0;refresh();}break;
            // In an admin menu slot 51 opens the player view. Otherwise it opens the admin
            // catalogue if the owner has the admin permission, or else the unfiltered player view.
            case 50:new MarketRuntime(shop).open(owner,false,0);break;case 51:if(admin)shop.open(owner,false,"","",0);else shop.open(owner,shop.allowed(owner.createCommandSourceStack(),"sybevex.admin"),"","",0);break;case 52:page++;refresh();break;case 53:owner.closeContainer();break;
            default:break;
        }
    }catch(Exception e){owner.sendSystemMessage(I18n.error(owner,e));if(e instanceof IOException)ShopRuntime.LOG.error("Error de persistencia del menu",e);refresh();
    }finally{if(owner.containerMenu==this)broadcastFullState();}}

    /**
     * Decreasing never goes below 10 cents: with buy=500 and step=1000 the result is
     * max(10,-500)=10. Increasing starts from 0 when the price is unassigned (negative), and
     * addExact throws on overflow, which clicked reports. The step cycles 10 → 1000 → 10000 →
     * 100000 → 10. Slots 21, 23, 41 and 42 act through the shop and leave next unchanged.
     * configure is called only when the product actually changed, and slot 53 clears selected so
     * the following refresh draws the catalogue again.
     */
    private void edit(int slot)throws IOException{shop.requireAdmin(owner.createCommandSourceStack());Product p=shop.store.product(selected);Product next=p;switch(slot){
        case 10:next=p.price(true,Math.max(10L,p.buy()-step));break;case 11:next=p.price(true,Math.addExact(Math.max(0L,p.buy()),step));break;
        case 15:next=p.price(false,Math.max(10L,p.sell()-step));break;case 16:next=p.price(false,Math.addExact(Math.max(0L,p.sell()),step));break;
        case 19:next=p.enable(true,!p.buyEnabled());break;case 25:next=p.enable(false,!p.sellEnabled());break;
        case 21:shop.openPriceEditor(owner,selected,true,search,mod,page);break;case 23:shop.openPriceEditor(owner,selected,false,search,mod,page);break;
        case 31:step=step==10L?1_000L:step==1_000L?10_000L:step==10_000L?100_000L:10L;break;
        case 40:next=new Product(p.buy(),p.sell(),false,false,p.sellLot());break;
        case 41:shop.restoreRecommended(owner.createCommandSourceStack(),selected);break;
        case 42:shop.setPoliciesEnabled(owner.createCommandSourceStack(),!shop.policiesEnabled());break;
        case 53:selected=null;break;default:break;}
        if(!next.equals(p))shop.configure(owner.createCommandSourceStack(),selected,next);refresh();
    }

    /**
     * Shift-click moves nothing, which keeps items in the display.
     */
    @Override public ItemStack quickMoveStack(Player player,int index){return ItemStack.EMPTY;}
    /**
     * Double-click collecting never takes items from the display slots.
     */
    @Override public boolean canTakeItemForPickAll(ItemStack carried,Slot slot){return false;}
    /**
     * Counts matching stacks only in inventory slots 0–35, the main inventory and hotbar. Stacks
     * are matched with shop.matchesShopStack against a stack made from the product's item.
     */
    private int owned(String id){ItemStack prototype=new ItemStack(shop.item(id));int count=0;
        for(int i=0;i<36;i++){ItemStack stack=owner.getInventory().getItem(i);if(shop.matchesShopStack(stack,prototype,false))count+=stack.getCount();}return count;}
    @Override public boolean clickMenuButton(Player player,int id){
        if(player!=owner||owner.containerMenu!=this||!stillValid(player))return false;
        // Button 100 leaves the editor when it is open, and otherwise reopens the player view with
        // the current filters.
        if(id==100){if(selected!=null){selected=null;refresh();broadcastFullState();}else shop.open(owner,false,search,mod,page);return true;}
        // Button 101 saves a reset view and then opens the unfiltered player catalogue. Any other
        // id not handled here is passed on to MenuAction.
        if(id==101){shop.rememberView(owner,false,"","",0,false);shop.open(owner,false,"","",0);return true;}
        if(id==102&&!admin&&selected==null){selling=!selling;page=0;refresh();broadcastFullState();return true;}
        return MenuAction.click(this,player,id);
    }
    /**
     * Checks both permissions again, so the menu stops being valid once the owner dies or loses
     * use (or admin) access.
     */
    @Override public boolean stillValid(Player player){return player==owner&&player.isAlive()&&shop.allowed(owner.createCommandSourceStack(),"sybevex.use")&&(!admin||shop.allowed(owner.createCommandSourceStack(),"sybevex.admin"));}
}
