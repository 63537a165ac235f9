/*
 * Shows the modalities listed in the auth model's app settings as a grid of logo tiles, two per
 * row, and sends a tap to the matching destination. An effect keyed on the token-loaded state
 * waits for settings. If there is exactly one modality, it navigates to it straight away. It then
 * flips a loaded flag that swaps the loader for the grid. The navigation helper works on state
 * owned by the screen: it stores lottery selections in the model before navigating, and for an
 * unrecognised id it raises the flag that opens the info dialog.
 */
package bet.fabrica.app

import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import bet.fabrica.app.ui.theme.green500
import coil3.compose.AsyncImage

@Composable
fun SelectModalityScreen(controller: NavController? = null) {

    // Taken from the LocalAuth composition local; its appSettings drives both the effect and the
    // grid.
    val model = LocalAuth.current
    val appSettings = model.appSettings.collectAsState()
    // Read only as the effect's key, so a change in token state makes the effect check the
    // settings again.
    val isTokenLoaded = model.isTokenLoaded.collectAsState()

    // Stays false until the effect runs while settings are non-null; until then only the loader is
    // drawn.
    var loaded = remember {
        mutableStateOf(false)
    }
    // Written by navigateToModality for unmatched ids and read by the dialog check below.
    val displayInDevAlert = remember { mutableStateOf(false) }

    // Runs on first composition and again each time isTokenLoaded changes, reading whatever
    // settings are present at that moment; with null settings it does nothing.
    LaunchedEffect(isTokenLoaded.value) {
        appSettings.value?.let {
            Log.d(
                "gerr",
                appSettings.value?.available_modalities.toString()
            )

            // A single modality skips the selection and opens it directly
            if (it.available_modalities.size == 1) {

                // Index 0 is in range because the size was just checked to be exactly 1.
                navigateToModality(
                    model,
                    controller,
                    displayInDevAlert,
                    it.available_modalities[0]
                )
            }

            // Set whether or not a navigation or the alert happened, so a screen returned to later
            // shows the grid.
            loaded.value = true
        }

    }

    // The dialog has an empty confirm button, so it closes only through onDismissRequest; toggling
    // from true sets the flag back to false.
    if (displayInDevAlert.value) {
        AlertDialog(
            onDismissRequest = {

                displayInDevAlert.value = !displayInDevAlert.value
            },
            confirmButton = {

            },
            icon = { Icon(Icons.Default.Info, contentDescription = null) },
            title = { Text("Em desenvolvimento") },
            text = {
                Text("Esta modalidade ainda está em desenvolvimento.")
            })

    }

    if (!loaded.value) {
        AppLoader()
    } else {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White),
        ) {



            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 25.dp, vertical = 15.dp)
                    .padding(top = 20.dp)
            ) {


                // chunked(2) groups the list into rows, so 5 modalities give chunks of sizes 2, 2
                // and 1, and items(3) draws three rows.
                appSettings?.value?.available_modalities?.chunked(2)
                    ?.let { modalities ->
                        items(modalities.size) { index ->

                            val rowModalities = modalities[index]

                            // Each row is a fixed 100dp tall, and its bottom padding spaces it
                            // from the next row.
                            Row(
                                Modifier
                                    .height(100.dp)
                                    .fillMaxWidth()
                                    .padding(bottom = 8.dp),
                                horizontalArrangement = Arrangement.SpaceBetween

                            ) {
                                rowModalities.forEach {


                                    // weight(1f) gives every tile an equal share of the row width
                                    // left after the fixed spacers.
                                    Row(
                                        Modifier
                                            .fillMaxHeight()
                                            .weight(1f)
                                            .background(green500)
                                            .fillMaxWidth()
                                            .padding(0.dp)
                                            .clickable {
                                                navigateToModality(
                                                    model,
                                                    controller,
                                                    displayInDevAlert,
                                                    it
                                                )
                                            },
                                        horizontalArrangement = Arrangement.Center,
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        AsyncImage(
                                            modifier = Modifier.fillMaxWidth(),
                                            model = it.logo,
                                            contentDescription = it.name
                                        )
                                    }


                                    // Added after every tile, the last one in a row included, so
                                    // each row ends with 8dp of trailing space.
                                    Spacer(modifier = Modifier.size(8.dp))

                                    // In a one-tile row, such as the third row for 5 modalities,
                                    // an empty weighted spacer takes the other half, so the lone
                                    // tile keeps the same width as paired tiles.
                                    if (rowModalities.size == 1) {
                                        Spacer(modifier = Modifier.weight(1f))
                                    }
                                }
                            }

                        }
                    }
            }
            Row(modifier = Modifier.padding(top = 20.dp)) {
                // A fixed text, not read from settings.
                Text(
                    "Versão: 1.0"
                )
            }
        }
    }
}

// Opens the screen of the chosen modality; unknown modalities show the in-development alert
private fun navigateToModality(
    model: AuthViewModel,
    controller: NavController?,
    displayInDevAlert: MutableState<Boolean>,
    modality: ModalityItem
){
    // Matches the id string exactly; any other id falls to the else branch.
    when (modality.id) {
        "traditional" -> {
            // The traditional modality navigates without storing a selection in the model.
            controller?.navigate("jb-lotteries")
        }
        "quina-brasil",
        "quininha",
        "super5",
        "super6",
        "loto-brasil",
        "lotinha",
        "sena-brasil",
        "seninha" -> {
            // All eight ids share one route, so the id and name stored in the model are what tell
            // that screen which game was picked.
            model.setSelectedLoto(LotoSelected(modality.id, modality.name))
            controller?.navigate("loto-hunch")
        }
        "2p500" ->{
            // Stores the selection in the same way but uses its own route.
            model.setSelectedLoto(LotoSelected(modality.id, modality.name))
            controller?.navigate("2p500-lottery")
        }
        else -> {
            // Only unmatched ids raise the alert; with a null controller the known ids update the
            // model but navigate nowhere.
            displayInDevAlert.value = true
        }
    }
}
