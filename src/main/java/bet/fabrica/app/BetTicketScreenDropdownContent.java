/*
 * Supplies the two items of a Compose dropdown menu as a Function3 over the menu's ColumnScope,
 * Composer and change flags. The constructor captures a context, a mutable ticket state and a
 * settings state. Each item's click handler reads these when it is clicked, not when the menu is
 * composed. The first item renders TicketComponent into a bitmap through generateBitmap, using the
 * current ticket and settings, and passes that bitmap to shareBitmap. The second item hands the
 * ticket state and context to shareTicketLink.
 */
package bet.fabrica.app;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.compose.foundation.layout.ColumnScope;
import androidx.compose.material3.AndroidMenu_androidKt;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.State;
import androidx.compose.runtime.internal.ComposableLambdaKt;

import bet.fabrica.app.state.BetAppSettings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

// Content of the ticket screen's share menu: share the ticket as an image or as a link.
final class BetTicketScreenDropdownContent implements Function3 {
    final Context context;
    final MutableState<BetTicket> ticket;
    final State<BetAppSettings> betAppSetting;

    BetTicketScreenDropdownContent(Context context, MutableState<BetTicket> ticket, State<BetAppSettings> betAppSetting) {
        this.context = context;
        this.ticket = ticket;
        this.betAppSetting = betAppSetting;
    }

    @Override
    public Object invoke(Object scope, Object composer, Object changed) {
        // The generic bridge casts its untyped arguments to the Compose types and returns Unit, as
        // a Kotlin function type must.
        invoke((ColumnScope) scope, (Composer) composer, ((Number) changed).intValue());
        return Unit.INSTANCE;
    }

    public final void invoke(final ColumnScope menuScope, Composer composer, int changed) {
        Intrinsics.checkNotNullParameter(menuScope, "$this$DropdownMenu");
        // When the masked change flags equal 16 and the composer allows skipping, the group's
        // earlier output is kept and neither menu item is emitted again.
        if ((changed & 0x51) == 16 && composer.getSkipping()) {
            composer.skipToGroupEnd();
            return;
        }
        final Context context = this.context;
        final MutableState<BetTicket> ticket = this.ticket;
        final State<BetAppSettings> betAppSetting = this.betAppSetting;
        // The nulls and false fill the menu item's optional parameters.
        AndroidMenu_androidKt.DropdownMenuItem(BetTicketScreenLabels.INSTANCE.getWhatsappMenuItem(), new Function0() {
            @Override
            public final Object invoke() {
                // Without a fetched ticket there is no image to share.
                if (ticket.getValue() == null) {
                    return Unit.INSTANCE;
                }
                // The composable lambda reads the ticket state again when generateBitmap runs it,
                // because it is invoked separately from this click handler.
                Bitmap bitmap = HomeScreenKt.generateBitmap(context, (Function2) ComposableLambdaKt.composableLambdaInstance(-283223849, true, new Function2() {
                    @Override
                    public Object invoke(Object composerArg, Object changedArg) {
                        invoke((Composer) composerArg, ((Number) changedArg).intValue());
                        return Unit.INSTANCE;
                    }

                    public final void invoke(Composer composer2, int changed2) {
                        // This uses the same skip pattern as the outer method: the body is skipped
                        // only when the masked flags equal 2 and the composer can skip.
                        if ((changed2 & 0xb) != 2 || !composer2.getSkipping()) {
                            BetTicket betTicket = ticket.getValue();
                            // A null ticket draws nothing.
                            if (betTicket != null) {
                                BetAppSettings value = betAppSetting.getValue();
                                // A null settings value throws here, which ends the share before
                                // shareBitmap is reached.
                                Intrinsics.checkNotNull(value);
                                BetTicketScreenKt.TicketComponent(value, betTicket, composer2, 72, 0);
                                return;
                            }
                            return;
                        }
                        composer2.skipToGroupEnd();
                    }
                }));
                HomeScreenKt.shareBitmap(context, bitmap);
                return Unit.INSTANCE;
            }
        }, null, null, null, false, null, null, null, composer, 6, 508);
        // These are the same captured objects as above, copied into fresh locals for the second
        // listener.
        final MutableState<BetTicket> linkTicket = this.ticket;
        final Context linkContext = this.context;
        AndroidMenu_androidKt.DropdownMenuItem(BetTicketScreenLabels.INSTANCE.getTicketLinkMenuItem(), new Function0() {
            @Override
            public final Object invoke() {
                // The state itself is passed, not its value, so shareTicketLink reads the current
                // ticket on its own.
                BetTicketScreenKt.shareTicketLink(linkTicket, linkContext);
                return Unit.INSTANCE;
            }
        }, null, null, null, false, null, null, null, composer, 6, 508);
    }
}
