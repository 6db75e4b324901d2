/*
 * Registers the mirror block, its item, its block entity type and a creative tab through Forge
 * deferred registers in the "simply_mirrors" namespace, and attaches them to the mod event bus
 * when the loader constructs the mod. Each entry is built lazily by a supplier, so the item and
 * block entity suppliers can call MIRROR.get() once block registration has run. The constructor
 * hands shared code a supplier for the block entity type before registration, then runs common
 * initialization.
 */
package com.quavazo.simplymirrors.forge;

import com.quavazo.simplymirrors.SimplyMirrors;
import com.quavazo.simplymirrors.block.MirrorBlock;
import com.quavazo.simplymirrors.block.MirrorBlockEntity;
import com.quavazo.simplymirrors.block.MirrorContent;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The id matches the namespace given to each deferred register below.
 */
@Mod("simply_mirrors")
public final class SimplyMirrorsForge {

    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS,
            "simply_mirrors");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS,
            "simply_mirrors");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister
            .create(ForgeRegistries.BLOCK_ENTITY_TYPES, "simply_mirrors");

    /**
     * The block is created inside the supplier during registration, not when the class loads.
     */
    public static final RegistryObject<Block> MIRROR = BLOCKS.register("mirror",
            () -> new MirrorBlock(
                    BlockBehaviour.Properties.m_284310_().m_60978_(0.8F).m_60918_(SoundType.f_56743_)));

    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.f_279569_,
            "simply_mirrors");

    // MIRROR_ITEM is declared below, so the lambdas refer to it through the class name
    public static final RegistryObject<CreativeModeTab> TAB = TABS.register("main",
            () -> CreativeModeTab.m_257815_(CreativeModeTab.Row.TOP, 0)
                    .m_257941_(Component.m_237115_("itemGroup.simply_mirrors"))
                    .m_257737_(() -> new ItemStack(SimplyMirrorsForge.MIRROR_ITEM.get()))
                    .m_257501_(
                            (parameters,
                                    output) -> output.m_246326_(SimplyMirrorsForge.MIRROR_ITEM.get()))
                    .m_257652_());

    public static final RegistryObject<BlockItem> MIRROR_ITEM = ITEMS.register("mirror",
            () -> new BlockItem(MIRROR.get(), new Item.Properties()));

    /**
     * The type accepts only the MIRROR block.
     */
    public static final RegistryObject<BlockEntityType<MirrorBlockEntity>> MIRROR_ENTITY = ENTITIES.register("mirror",
            () -> BlockEntityType.Builder.m_155273_(MirrorBlockEntity::new, MIRROR.get()).m_58966_(null));

    public SimplyMirrorsForge() {
        // This method is invoked by the Forge mod loader when it is ready
        // to load your mod. You can access Forge and Common code in this
        // project.

        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        // A method reference is stored rather than a value, because calling get() now would fail
        // as nothing is registered yet.
        MirrorContent.blockEntityType = MIRROR_ENTITY::get;
        // Attaching to the bus only queues the entries; they are created when the bus fires its
        // registry events.
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);

        TABS.register(bus);

        // Entries are still unfilled here, so this call must not resolve any registry object.
        SimplyMirrors.initialize();
    }
}
