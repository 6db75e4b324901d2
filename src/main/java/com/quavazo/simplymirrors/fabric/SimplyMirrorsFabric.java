/*
 * Fabric entry point for the mirror. It builds the mirror block and its block item when the class
 * loads. In onInitialize it registers them, a block entity type bound to that block, and a
 * creative tab holding the item, all under the simply_mirrors namespace. The registered block
 * entity type is handed to MirrorContent through a static supplier before SimplyMirrors.initialize
 * runs.
 */
package com.quavazo.simplymirrors.fabric;

import com.quavazo.simplymirrors.SimplyMirrors;
import com.quavazo.simplymirrors.block.MirrorBlock;
import com.quavazo.simplymirrors.block.MirrorBlockEntity;
import com.quavazo.simplymirrors.block.MirrorContent;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class SimplyMirrorsFabric implements ModInitializer {
    /**
     * Built at class load. The resource key set here uses the same simply_mirrors:mirror id that
     * onInitialize registers the block under.
     */
    public static final Block MIRROR = new MirrorBlock(BlockBehaviour.Properties.of()
            .strength(0.8F)
            .sound(SoundType.METAL)
            .setId(ResourceKey.create(Registries.BLOCK, id("mirror"))));

    /**
     * useBlockDescriptionPrefix makes the item take its name from the block's translation key
     * rather than from an item key.
     */
    public static final Item MIRROR_ITEM = new BlockItem(
            MIRROR,
            new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id("mirror"))).useBlockDescriptionPrefix()
    );

    @Override
    public void onInitialize() {
        Registry.register(BuiltInRegistries.BLOCK, id("mirror"), MIRROR);
        Registry.register(BuiltInRegistries.ITEM, id("mirror"), MIRROR_ITEM);

        BlockEntityType<MirrorBlockEntity> type = Registry.register(
                BuiltInRegistries.BLOCK_ENTITY_TYPE,
                id("mirror"),
                FabricBlockEntityTypeBuilder.create(MirrorBlockEntity::new, MIRROR).build()
        );
        // Shared code reads the block entity type through this supplier, so it yields the
        // registered type only once this line has run.
        MirrorContent.blockEntityType = () -> type;

        Registry.register(
                BuiltInRegistries.CREATIVE_MODE_TAB,
                id("main"),
                FabricCreativeModeTab.builder()
                        .title(Component.translatable("itemGroup.simply_mirrors"))
                        .icon(() -> new ItemStack(MIRROR_ITEM))
                        .displayItems((parameters, output) -> output.accept(MIRROR_ITEM))
                        .build()
        );

        // Called last, after every registration above and after the supplier is set.
        SimplyMirrors.initialize();
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("simply_mirrors", path);
    }
}
