/*
 * Gambler spawn egg that clients see as the vanilla item field_8086, renamed to this item's
 * translatable name. Used against a block, it spawns and funds a gambler through
 * GamblerSpawnService.
 */
package com.wallet.gambler;

import eu.pb4.polymer.core.api.item.PolymerItem;

import xyz.nucleoid.packettweaker.PacketContext;

final class GamblerSpawnEggItem extends net.minecraft.class_1792 implements PolymerItem {
 GamblerSpawnEggItem(net.minecraft.class_1792.class_1793 properties) {
 super(properties);
 }
@Override public net.minecraft.class_1792 getPolymerItem(net.minecraft.class_1799 stack, PacketContext context) {
 return net.minecraft.class_1802.field_8086;
 }
@Override public void modifyBasePolymerItemStack(net.minecraft.class_1799 base, net.minecraft.class_1799 original, PacketContext context) {
base.method_57379(net.minecraft.class_9334.field_50239, net.minecraft.class_2561.method_43471(method_7876()).method_27694(style -> style.method_10978(false)));
 }
@Override
 public net.minecraft.class_1269 method_7884(net.minecraft.class_1838 context) {
 net.minecraft.class_1937 level = context.method_8045();
 if (level.method_8608()) {
 return net.minecraft.class_1269.field_5812;
 }
 if (!(level instanceof net.minecraft.class_3218 serverLevel)) {
 return net.minecraft.class_1269.field_5814;
 }
// The gambler appears in the block next to the clicked face, not inside the clicked block.
net.minecraft.class_2338 spawnPos = context.method_8037().method_10093(context.method_8038());
 net.minecraft.class_1799 stack = context.method_8041();
// A name is passed on only when the stack has component field_49631; otherwise the service
// generates one.
net.minecraft.class_2561 customName = stack.method_57826(net.minecraft.class_9334.field_49631) ? stack.method_7964() : null;
 net.minecraft.class_1657 player = context.method_8036();
 GamblerSpawnService.SpawnResult result = GamblerSpawnService.spawn(
 serverLevel,
 spawnPos,
 customName,
 player != null ? player.method_5667() : null
 );
 if (!result.success()) {
 if (player != null) {
// The text comes from the funding result, which every failure path of the service fills; true
// sends it to the action bar.
player.method_7353(net.minecraft.class_2561.method_43470(result.funding().message()), true);
 }
 return net.minecraft.class_1269.field_5814;
 }
// On success the egg is consumed unless the player's ability flag field_7477 is set; with no
// player it is always consumed.
if (player == null || !player.method_31549().field_7477) {
 stack.method_7934(1);
 }
 return net.minecraft.class_1269.field_21466;
 }
}
