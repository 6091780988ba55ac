/*
 * Chooses where a gambler should stand near a target. A position is standable when it passes the
 * level's method_8477 check, the feet and head blocks have empty collision shapes and the block
 * below has a non-empty one. resolveStandAnchor takes the standable candidate closest to fromPos
 * by method_1025 distance, and approachForBlock does the same over the neighbours of a single
 * block.
 */
package com.wallet.gambler;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

public final class GamblerApproachResolver {
 private GamblerApproachResolver() {
 }
 /**
  * With no candidates, or none standable, this falls back to approachForBlock on fallbackPos; on
  * equal distances the strict comparison keeps the earliest candidate.
  */
 public static class_243 resolveStandAnchor(class_3218 level, class_243 fromPos, class_2338 fallbackPos, class_2338... candidates) {
 class_2338 best = null;
 double bestDistance = Double.MAX_VALUE;
 for (class_2338 candidate : candidates) {
 if (!isStandable(level, candidate)) {
 continue;
 }
 double distance = fromPos.method_1025(candidate.method_46558());
 if (distance < bestDistance) {
 best = candidate.method_10062();
 bestDistance = distance;
 }
 }
 return best != null ? best.method_46558() : approachForBlock(level, fromPos, fallbackPos);
 }
 public static boolean isStandable(class_3218 level, class_2338 pos) {
 if (!level.method_8477(pos)) {
 return false;
 }
 class_2680 feet = level.method_8320(pos);
 class_2680 head = level.method_8320(pos.method_10084());
 class_2680 below = level.method_8320(pos.method_10074());
 if (!feet.method_26220(level, pos).method_1110()) {
 return false;
 }
 if (!head.method_26220(level, pos.method_10084()).method_1110()) {
 return false;
 }
 // The block below must have a non-empty shape, so a spot over air is rejected even when feet and
 // head are clear.
 return !below.method_26220(level, pos.method_10074()).method_1110();
 }
 public static class_243 approachForBlock(class_3218 level, class_243 fromPos, class_2338 pos) {
 // If no neighbour in field_11062 is standable, the block's own center is returned rather than
 // null.
 class_243 best = pos.method_46558();
 double bestDistance = Double.MAX_VALUE;
 for (class_2350 direction : class_2350.class_2353.field_11062) {
 class_2338 candidate = pos.method_10093(direction);
 if (!isStandable(level, candidate)) {
 continue;
 }
class_243 center = candidate.method_46558();
 double distance = fromPos.method_1025(center);
 if (distance < bestDistance) {
 bestDistance = distance;
 best = center;
 }
 }
 return best;
 }
}
