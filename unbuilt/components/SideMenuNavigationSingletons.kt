/*
 * Holds twenty-eight composable lambdas, each built through composableLambdaInstance when the
 * object is first accessed and then shared as one instance by every caller. Each field pairs a
 * distinct integer key with a body object's INSTANCE, then casts the result to the function shape
 * its caller invokes. Twenty-six fields take a Composer and an Int; lambda_24 and lambda_28 also
 * take a RowScope first. Field numbers and body suffixes do not line up, so trace a body through
 * its field before changing it.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Singleton instances of the composable lambdas used by SideMenuNavigation.
 *
 * Each lambda is created once and reused across recompositions.
 */
object `ComposableSingletons$SideMenuNavigationKt` {
    /**
     * The first argument is this lambda's key, and every key in this object differs from the
     * others; false as the second argument builds the instance untracked, and the third argument
     * is the body it runs.
     */
    internal val lambda_1: (Composer, Int) -> Unit = composableLambdaInstance(331104047, false, `ComposableSingletons$SideMenuNavigationKt$1`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Body suffix 12 sits at field 2, while suffixes 2 through 11 appear later, at lambda_10
     * through lambda_19.
     */
    internal val lambda_2: (Composer, Int) -> Unit = composableLambdaInstance(153349291, false, `ComposableSingletons$SideMenuNavigationKt$12`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * lambda_3 through lambda_9 use suffixes 22 through 28 in order, the highest suffixes in the
     * object.
     */
    internal val lambda_3: (Composer, Int) -> Unit = composableLambdaInstance(-265566248, false, `ComposableSingletons$SideMenuNavigationKt$22`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_4: (Composer, Int) -> Unit = composableLambdaInstance(710805076, false, `ComposableSingletons$SideMenuNavigationKt$23`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_5: (Composer, Int) -> Unit = composableLambdaInstance(-737563657, false, `ComposableSingletons$SideMenuNavigationKt$24`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_6: (Composer, Int) -> Unit = composableLambdaInstance(238807667, false, `ComposableSingletons$SideMenuNavigationKt$25`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_7: (Composer, Int) -> Unit = composableLambdaInstance(-1209561066, false, `ComposableSingletons$SideMenuNavigationKt$26`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_8: (Composer, Int) -> Unit = composableLambdaInstance(-233189742, false, `ComposableSingletons$SideMenuNavigationKt$27`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_9: (Composer, Int) -> Unit = composableLambdaInstance(-1681558475, false, `ComposableSingletons$SideMenuNavigationKt$28`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * From here to lambda_19, the field number minus eight gives the body suffix: lambda_10 maps
     * to 2 and lambda_19 maps to 11.
     */
    internal val lambda_10: (Composer, Int) -> Unit = composableLambdaInstance(-705187151, false, `ComposableSingletons$SideMenuNavigationKt$2`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_11: (Composer, Int) -> Unit = composableLambdaInstance(2141411412, false, `ComposableSingletons$SideMenuNavigationKt$3`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_12: (Composer, Int) -> Unit = composableLambdaInstance(-1177184560, false, `ComposableSingletons$SideMenuNavigationKt$4`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_13: (Composer, Int) -> Unit = composableLambdaInstance(1669414003, false, `ComposableSingletons$SideMenuNavigationKt$5`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_14: (Composer, Int) -> Unit = composableLambdaInstance(-1649181969, false, `ComposableSingletons$SideMenuNavigationKt$6`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_15: (Composer, Int) -> Unit = composableLambdaInstance(1197416594, false, `ComposableSingletons$SideMenuNavigationKt$7`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_16: (Composer, Int) -> Unit = composableLambdaInstance(-2121179378, false, `ComposableSingletons$SideMenuNavigationKt$8`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_17: (Composer, Int) -> Unit = composableLambdaInstance(725419185, false, `ComposableSingletons$SideMenuNavigationKt$9`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_18: (Composer, Int) -> Unit = composableLambdaInstance(1701790509, false, `ComposableSingletons$SideMenuNavigationKt$10`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_19: (Composer, Int) -> Unit = composableLambdaInstance(253421776, false, `ComposableSingletons$SideMenuNavigationKt$11`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * lambda_20 through lambda_28 map to suffixes 13 through 21, so the field number minus seven
     * gives the suffix: lambda_20 maps to 13 and lambda_28 maps to 21.
     */
    internal val lambda_20: (Composer, Int) -> Unit = composableLambdaInstance(1229793100, false, `ComposableSingletons$SideMenuNavigationKt$13`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_21: (Composer, Int) -> Unit = composableLambdaInstance(93112030, false, `ComposableSingletons$SideMenuNavigationKt$14`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_22: (Composer, Int) -> Unit = composableLambdaInstance(295852002, false, `ComposableSingletons$SideMenuNavigationKt$15`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_23: (Composer, Int) -> Unit = composableLambdaInstance(-941842488, false, `ComposableSingletons$SideMenuNavigationKt$16`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * This cast names three parameters, a RowScope ahead of the Composer and Int, so a caller must
     * pass a RowScope to invoke it.
     */
    internal val lambda_24: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(817674557, false, `ComposableSingletons$SideMenuNavigationKt$17`.INSTANCE) as (RowScope, Composer, Int) -> Unit
    internal val lambda_25: (Composer, Int) -> Unit = composableLambdaInstance(-1233958570, false, `ComposableSingletons$SideMenuNavigationKt$18`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_26: (Composer, Int) -> Unit = composableLambdaInstance(367142322, false, `ComposableSingletons$SideMenuNavigationKt$19`.INSTANCE) as (Composer, Int) -> Unit
    internal val lambda_27: (Composer, Int) -> Unit = composableLambdaInstance(1655978898, false, `ComposableSingletons$SideMenuNavigationKt$20`.INSTANCE) as (Composer, Int) -> Unit
    /**
     * Like lambda_24, this field takes a RowScope first; it is initialised last, since the fields
     * are built in declaration order.
     */
    internal val lambda_28: (RowScope, Composer, Int) -> Unit = composableLambdaInstance(393436501, false, `ComposableSingletons$SideMenuNavigationKt$21`.INSTANCE) as (RowScope, Composer, Int) -> Unit
}
