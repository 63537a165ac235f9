/*
 * Draws a keypad of 25 numbered animal keys under a row of three action keys, and reports every
 * press through the single onItemClick callback. The action row comes first; below it the animal
 * list is split into rows of five, and each key shows its number, picture and name. Each press
 * builds a KeyboardItem and hands it straight to the caller. The component keeps no state, so any
 * selection or input buffer has to live in the caller, which can tell keys apart only by their
 * value strings.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import bet.fabrica.app.R
import bet.fabrica.app.ui.theme.gray400
import bet.fabrica.app.ui.theme.green600
import bet.fabrica.app.ui.theme.orange500
import bet.fabrica.app.ui.theme.red400

/**
 * Emits one KeyboardItem per press. Animal keys send the two-digit reference ("01" to "25") as
 * both display and value, so callers must match those strings, and the three action keys, exactly.
 */
@Composable
fun GroupKeyboardComponent(onItemClick: (KeyboardItem) -> Unit = {}) {
    // Dados dos animais
    val animals = listOf(
        AnimalItem("01", ImageManager(R.drawable.jb_01), "Avestruz"),
        AnimalItem("02", ImageManager(R.drawable.jb_02), "Águia"),
        AnimalItem("03", ImageManager(R.drawable.jb_03), "Burro"),
        AnimalItem("04", ImageManager(R.drawable.jb_04), "Borboleta"),
        AnimalItem("05", ImageManager(R.drawable.jb_05), "Cachorro"),
        AnimalItem("06", ImageManager(R.drawable.jb_06), "Cabra"),
        AnimalItem("07", ImageManager(R.drawable.jb_07), "Carneiro"),
        AnimalItem("08", ImageManager(R.drawable.jb_08), "Camelo"),
        AnimalItem("09", ImageManager(R.drawable.jb_09), "Cobra"),
        AnimalItem("10", ImageManager(R.drawable.jb_10), "Coelho"),
        AnimalItem("11", ImageManager(R.drawable.jb_11), "Cavalo"),
        AnimalItem("12", ImageManager(R.drawable.jb_12), "Elefante"),
        AnimalItem("13", ImageManager(R.drawable.jb_13), "Galo"),
        AnimalItem("14", ImageManager(R.drawable.jb_14), "Gato"),
        AnimalItem("15", ImageManager(R.drawable.jb_15), "Jacaré"),
        AnimalItem("16", ImageManager(R.drawable.jb_16), "Leão"),
        AnimalItem("17", ImageManager(R.drawable.jb_17), "Macaco"),
        AnimalItem("18", ImageManager(R.drawable.jb_18), "Porco"),
        AnimalItem("19", ImageManager(R.drawable.jb_19), "Pavão"),
        AnimalItem("20", ImageManager(R.drawable.jb_20), "Peru"),
        AnimalItem("21", ImageManager(R.drawable.jb_21), "Touro"),
        AnimalItem("22", ImageManager(R.drawable.jb_22), "Tigre"),
        AnimalItem("23", ImageManager(R.drawable.jb_23), "Urso"),
        AnimalItem("24", ImageManager(R.drawable.jb_24), "Veado"),
        AnimalItem("25", ImageManager(R.drawable.jb_25), "Vaca")
    )
    
    // Dividir animais em grupos de 5 para cada linha
    val animalRows = animals.chunked(5)

    
    // Holds the action row first and then the animal rows. The action row has no weight, so it
    // keeps its measured height. The animal rows each carry weight 1f, so they share the height
    // left over equally among themselves.
    Column(
        modifier = Modifier.fillMaxWidth().background(red400),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

    // Because all three keys in this row are weighted, they fill the full width and the Start
    // arrangement has no visible effect.
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // This border and the shape below are used only by the backspace key. The random and
        // confirm keys build identical values inline, so editing these two vals restyles the
        // backspace key alone.
        val buttonBorder = BorderStroke(1.dp, Color.White)

        // The 2dp radius gives the action keys slightly rounded corners, unlike the square 0dp
        // animal keys below.
        val buttonShape = RoundedCornerShape(2.dp)
        // The three action keys share the width in equal thirds.
        Button(
            onClick = {
                onItemClick(
                    KeyboardItem(
                        display = "backspace",
                        value = "backspace"
                    )
                )
            },
            modifier = Modifier.weight(1f),
            shape = buttonShape,
            colors = ButtonDefaults.buttonColors(containerColor = orange500),
            border = buttonBorder,
            content = GroupKeyboardLabels.backspaceIcon
        )

        // Sends "random" as both display and value, so a caller only has to match one string for
        // this key.
        Button(
            onClick = {
                onItemClick(
                    KeyboardItem(
                        display = "random",
                        value = "random"
                    )
                )
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(2.dp),
            colors = ButtonDefaults.buttonColors(containerColor = gray400),
            border = BorderStroke(1.dp, Color.White),
            content = GroupKeyboardLabels.randomIcon
        )

        // The display is "check" but the value is "confirm"; callers that switch on value must test
        // "confirm".
        Button(
            onClick = {
                onItemClick(
                    KeyboardItem(
                        display = "check",
                        value = "confirm"
                    )
                )
            },
            modifier = Modifier.weight(1f),
            shape = RoundedCornerShape(2.dp),
            colors = ButtonDefaults.buttonColors(containerColor = green600),
            border = BorderStroke(1.dp, Color.White),
            content = GroupKeyboardLabels.checkIcon
        )

    }

        // chunked(5) on the 25 animals yields five full rows. If the list length were not a
        // multiple of five, the last row would be shorter, and its keys would widen to share the
        // row equally. For example, 23 animals would leave 3 keys in the last row, each a third
        // wide.
        animalRows.forEach { row ->
        Row(
            modifier = Modifier
                .background(Color.Blue)
                .fillMaxWidth()
                .weight(1f),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Each key is weighted 1f, so a full row gives every key a fifth of the width.
            // fillMaxHeight stretches the key to its row's weighted height. Zero contentPadding
            // hands the inner Column the whole key area.
            row.forEach { animal ->
                Button(
                    onClick = {
                        onItemClick(
                            KeyboardItem(
                                display = animal.reference,
                                value = animal.reference
                            )
                        )
                    },
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .fillMaxWidth(),
                    shape = RoundedCornerShape(0.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = green600),
                    border = BorderStroke(1.dp, Color.White),
                    contentPadding = PaddingValues(0.dp)
                ) {
                    // With SpaceBetween and full height, the number sits at the top of the key,
                    // the name at the bottom, and the picture in between. The 5dp vertical padding
                    // keeps the text off the key edges.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .fillMaxHeight()
                            .padding(horizontal = 0.dp, vertical = 5.dp),
                        verticalArrangement = Arrangement.SpaceBetween,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Shows the same reference string that the key emits, so the visible
                        // number always matches the value the caller receives.
                        Text(
                            text = animal.reference,
                            color = Color.Black,
                            fontWeight = FontWeight.Bold,
                            style = MaterialTheme.typography.bodyMedium
                        )
                        // The 32dp size is applied before the 3dp padding, so the picture is drawn
                        // in a 26 by 26 dp area. The animal name serves as the content description
                        // for accessibility services.
                        Image(
                            painter = painterResource(id = animal.image.imageRes), // Use o imageRes do AnimalItem
                            contentDescription = animal.name,
                            modifier = Modifier
                                .height(32.dp)
                                .width(32.dp)
                                .padding(horizontal = 3.dp, vertical = 3.dp)
                        )
                        // labelSmall keeps the name compact so it can fit a fifth of the width.
                        // Because it is the bottom child of a SpaceBetween column, it stays pinned
                        // to the key's lower edge.
                        Text(
                            text = animal.name,
                            color = Color.Black,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            }
        }
    }
    }
}
