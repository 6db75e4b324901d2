/*
 * Entry point for NeoForge when it loads mod id simply_mirrors. It creates deferred registers for
 * blocks, items, block entity types and creative tabs, and declares the mirror block, its item,
 * its block entity type and one tab. The constructor attaches each register to the mod event bus
 * and then starts the shared code. Holder suppliers run only when their register fires, so the
 * holders can refer to each other regardless of field order.
 */
package com.quavazo.simplymirrors.neoforge;

import com.quavazo.simplymirrors.SimplyMirrors;
import com.quavazo.simplymirrors.block.MirrorBlock;
import com.quavazo.simplymirrors.block.MirrorBlockEntity;
import com.quavazo.simplymirrors.block.MirrorContent;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod("simply_mirrors")
public final class SimplyMirrorsNeoforge {
    private static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "simply_mirrors");
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "simply_mirrors");
    private static final DeferredRegister<BlockEntityType<?>> ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "simply_mirrors");
    /**
     * The resource key set on the properties matches the registered name "mirror"; the block gets
     * strength 0.8 and the metal sound type.
     */
    public static final DeferredHolder<Block, Block> MIRROR = BLOCKS.register("mirror",
        () -> new MirrorBlock(BlockBehaviour.Properties.of().setId(ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("simply_mirrors", "mirror"))).strength(0.8f).sound(SoundType.METAL)));
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "simply_mirrors");
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> TAB = TABS.register("main",
        () -> CreativeModeTab.builder(CreativeModeTab.Row.TOP, 0).title(Component.translatable("itemGroup.simply_mirrors"))
            .icon(() -> new ItemStack(SimplyMirrorsNeoforge.MIRROR_ITEM.get()))
            .displayItems((parameters, output) -> output.accept(SimplyMirrorsNeoforge.MIRROR_ITEM.get())).build());
    public static final DeferredHolder<Item, BlockItem> MIRROR_ITEM = ITEMS.register("mirror",
        () -> new BlockItem(MIRROR.get(), new Item.Properties().setId(ResourceKey.create(Registries.ITEM,
            Identifier.fromNamespaceAndPath("simply_mirrors", "mirror"))).useBlockDescriptionPrefix()));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MirrorBlockEntity>> MIRROR_ENTITY =
        ENTITIES.register("mirror", () -> new BlockEntityType<>(MirrorBlockEntity::new, MIRROR.get()));

    public SimplyMirrorsNeoforge(IEventBus bus) {
        // Shared code gets a supplier, so it reaches the type without depending on this holder and
        // resolves it only when asked.
        MirrorContent.blockEntityType = () -> MIRROR_ENTITY.get();
        BLOCKS.register(bus);
        ITEMS.register(bus);
        ENTITIES.register(bus);
        TABS.register(bus);
        // This runs after all four registers are attached to the bus.
        SimplyMirrors.initialize();
    }
}
