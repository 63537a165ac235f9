/*
 * Shows a screen that fetches the lottery setting and the lottery list for the current token and
 * operator, lets the user pick lotteries, and then turns the copied hunches into pule items before
 * opening "jb-pule". Shared state lives in the LocalAuth model's flows: the token, the load flag,
 * the selected lotteries and the copied hunches. Local remembered state holds the fetched list,
 * its date and a loaded flag. The loader stays on screen until the fetch effect reaches its end,
 * and only then does the lottery UI replace it.
 */
package bet.fabrica.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.yellow100
import java.util.UUID

@Composable
fun CopyJbLotteryScreen(controller: NavController? = null) {
    val model = LocalAuth.current;
    val context = LocalContext.current;

    // Starts empty and is filled only by the effect, so the list stays empty when the lottery
    // fetch returns null.
    val lotteries = remember {
        mutableStateOf(listOf<JbLottery>())
    }

    val user_token = model.user_token.collectAsState();
    val isTokenLoaded = model.isTokenLoaded.collectAsState();
    // Holds the date string from the same lottery response, shown in the header; it stays empty
    // when that response is null.
    val date = remember  {
        mutableStateOf("")
    }
    val selectedLotteries = model.jbSelectedLotteries.collectAsState()
    val jbSetting = model.jbSettings.collectAsState()

    val copyBetHunches =  model.jbCopyBetHunches.collectAsState()
    // Gates the whole screen and becomes true only at the end of the effect.
    val isLoaded = remember  {
        mutableStateOf(false)
    }

    // Keyed on isTokenLoaded, so the effect runs on first composition and again each time that
    // flag changes. Each run reads the token and operator values current at that moment.
    LaunchedEffect(isTokenLoaded.value) {
        println(copyBetHunches.value);

        val setting = getJbSetting(
            user_token.value,
            model.operator.value
        )

        // A null setting ends this run before isLoaded is set, so the loader remains until
        // isTokenLoaded changes and the effect runs again.
        if (setting == null) return@LaunchedEffect
        model.setJbSetting(setting);

        val loteties = getJbLotteries(
            user_token.value,
            model.operator.value
        )

        // When this response is null, isLoaded is still set below, so the screen opens with an
        // empty list and the header shows "Data: " with no date.
        if(loteties != null) {
            lotteries.value = loteties.lotteries;
            date.value = loteties.date;
        }

        isLoaded.value = true;
    }
    // Matches on the lottery and extraction_time pair rather than object identity, so the same
    // lottery at two extraction times counts as two separate selections.
    fun isSelected(lottery: JbLottery): Boolean {
        return selectedLotteries.value.any {
            it.lottery == lottery.lottery && it.extraction_time == lottery.extraction_time
        }
    }


    if(isLoaded.value) {
        Box(modifier = Modifier
            .fillMaxSize()
            .background(Color.White), contentAlignment = Alignment.TopStart) {
            Column(modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 25.dp, vertical = 15.dp)
                .padding(top = 20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start) {
                Text("Data: ${date.value}", fontSize = 18.sp)
                Spacer(Modifier.size(5.dp))
                // The button is disabled and dimmed to 0.65 alpha while nothing is selected. With
                // 2 selected lotteries and 3 copied hunches, a click adds 6 items, each with its
                // own random UUID. The amounts are converted to Float and the hour comes from
                // extraction_time. The default client name and pin gift number are cleared before
                // navigating, and no navigation happens when controller is null.
                Button(onClick = {
                    // Every copied hunch is added once for each selected lottery
                    selectedLotteries.value.forEach { lottery ->
                        copyBetHunches.value.forEach { hunchItem ->

                            model.addJbPuleItem(
                                JbPuleItem(
                                    id= UUID.randomUUID().toString(),
                                    lottery = lottery.lottery,
                                    hour = lottery.extraction_time,
                                    loto_label = lottery.label,
                                    modality_display = hunchItem.market_label,
                                    modality = hunchItem.market,
                                    hunches =  hunchItem.hunches,
                                    odd = hunchItem.cotation,
                                    unit_amount = hunchItem.unit_amount.toFloat(),
                                    award_amount = hunchItem.award_amount.toFloat(),
                                    pule_amount = hunchItem.bet_amount.toFloat(),
                                    award = hunchItem.awards,
                                    award_label = hunchItem.award_label

                                )
                            )

                        }
                    }


                    model.clearClientDefaultName();
                    model.clearPinGiftNumber();

                    controller?.navigate("jb-pule")
                },modifier = Modifier
                    .fillMaxWidth().then(
                        if(selectedLotteries.value.isEmpty()) Modifier.alpha(0.65f)
                        else Modifier
                    ),enabled = selectedLotteries.value.isNotEmpty(), shape = RoundedCornerShape(2.dp), colors = ButtonDefaults.buttonColors(
                    containerColor = green600,
                )) {
                    Text("JOGAR", color = Color.White)
                }
                Spacer(Modifier.size(10.dp))
                LazyColumn() {
                    // Emits one lazy item per fetched lottery, each holding a button followed by
                    // an 8 dp spacer.
                    lotteries.value.forEach { item: JbLottery ->

                        item {
                            // A click passes the lottery to model.selectJbLottery. The button
                            // colour is green500 when isSelected finds a match in the model's
                            // selection and yellow100 otherwise, and it updates when that flow
                            // emits.
                            Button(onClick = {
                                model.selectJbLottery(item)
                            },modifier = Modifier
                                .fillMaxWidth(), shape = RoundedCornerShape(2.dp), colors = ButtonDefaults.buttonColors(
                                containerColor = if(isSelected(item))  green500 else yellow100
                            ), border = BorderStroke(1.dp, color = Color.DarkGray)) {
                                Text(item.label, color = Color.Black);


                            }

                            Spacer(Modifier.size(8.dp))
                        }
                    }
                }


            }
        }
    } else {
        // Shown on every composition until the effect sets isLoaded.
        AppLoader();
    }

}
