/*
 * Shows a client picker: a search field on top and a scrollable list of client names below, where
 * tapping a row hands that name to the caller. The list on screen comes from the remembered listCm
 * state, not straight from the clients parameter. A launched effect copies the caller's clients
 * into it, and each keystroke runs handleSearch, which rewrites it with the matching names. The
 * typed text lives in separate remembered state, which also decides whether the placeholder is
 * shown.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import bet.fabrica.app.normalize

/**
 * Takes the full client list and a selection callback; both default to empty values, so with no
 * arguments it draws the header and field over an empty list.
 */
@Composable
fun ClientSelectComponent(
    onSelectClient: (String) -> Unit = {},
    clients: List<String> = emptyList()
){
    // Nothing here ever writes this value; the effect below also runs again whenever the caller
    // passes another client list (e.g. once its data loads).
    val updated = remember { mutableStateOf(true) }
    val clientName = remember { mutableStateOf("") }
    // Starts empty, so the first frame shows no rows; the effect fills it right after composition.
    val listCm = remember { mutableStateOf(emptyList<String>()) }

    // Keyed on clients, so a new list from the caller replaces whatever is being shown, filtered
    // or not.
    LaunchedEffect(updated.value, clients) {
        listCm.value = clients
    }

    Column(
        modifier = Modifier.fillMaxSize()
            .background(Color.White)
            .padding(horizontal = 10.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ){
        Text(
            text = "Selecione o cliente",
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )

        Spacer(modifier = Modifier.size(15.dp))

        // Each edit filters the full clients parameter, not the shown list. So deleting characters
        // widens the results again: typing "ab" then erasing back to "a" searches all clients for
        // "a".
        BasicTextField(
            value = clientName.value,
            onValueChange = {
                clientName.value = it
                handleSearch(listCm, clients, it)
                            },
            modifier = Modifier
                .height(48.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(Color.White)
                .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                .padding(horizontal = 12.dp, vertical = 0.dp),
            textStyle = TextStyle(fontSize = 18.sp),
            keyboardOptions = KeyboardOptions.Default.copy(
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            singleLine = true,
            decorationBox = { innerTextField ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .wrapContentHeight(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    // The placeholder shows only while the text is empty, and innerTextField is
                    // still drawn so the cursor appears.
                    if (clientName.value.isEmpty()) {
                        Text(
                            text = "Digite para pesquisar",
                            color = Color.Gray
                        )
                    }
                    innerTextField()
                }
            }
        )

        Spacer(modifier = Modifier.size(15.dp))

        // weight(0.9F) comes from the enclosing Column's scope and gives the list the height left
        // under the field.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(0.9F)
        ){
            // Reads listCm.value, so any new list written by the effect or handleSearch recomposes
            // the rows.
            itemsIndexed(listCm.value){ i, cmName ->
                val isLast = i == listCm.value.lastIndex
                // The whole row, including its spacing, is the tap target.
                Column(
                    modifier = Modifier
                        .clickable{ onSelectClient(cmName) },
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.Start
                ){
                    Spacer(modifier = Modifier.size(15.dp))
                    Text(
                        text = cmName,
                        style = MaterialTheme.typography.bodyLarge
                    )
                    // Dividers go only between rows: three clients get two dividers, and a single
                    // client gets none.
                    if(!isLast){
                        Spacer(modifier = Modifier.size(10.dp))
                        HorizontalDivider(
                            thickness = 1.dp,
                            color = Color.Black
                        )
                    }
                }
            }
        }
    }
}

/**
 * Clears the filter on empty input by restoring the full list. Otherwise it keeps, in their
 * original order, the items whose normalized text contains the normalized query, so both sides go
 * through the same normalize step before matching.
 */
private fun handleSearch(state: MutableState<List<String>>, list: List<String>, keyboardWord: String){
    if(keyboardWord.isEmpty()){
        state.value = list
    } else {
        val keyboardWordNormalized = keyboardWord.normalize()
        val filteredList = mutableListOf<String>()

        list.forEach { item ->
            if(item.normalize().contains(keyboardWordNormalized)){
                filteredList.add(item)
            }
        }
        // Assigning a new list to the state is what makes the LazyColumn show the matches; an
        // empty result leaves the list area blank.
        state.value = filteredList
    }

}
