package bet.fabrica.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import bet.fabrica.app.ui.theme.Blue700
import bet.fabrica.app.ui.theme.Green700
import bet.fabrica.app.ui.theme.Orange700

/**
 * This composable takes no parameters, so every call draws the same fixed footer.
 */
@Composable
fun FooterItem() {
    // The white background is applied before the padding, so the 10dp and 15dp margins are also
    // painted white. wrapContentHeight lets the column grow only as tall as its rows.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .wrapContentHeight()
            .padding(horizontal = 10.dp, vertical = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // SpaceBetween pushes the first label to the left edge and the second to the right edge.
        Row(
            modifier=Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                "Cotação: ",
                style = MaterialTheme.typography.bodyLarge,

                fontWeight = FontWeight.Bold,
                )
            Text(

                "Retorno possível",
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Bold,

            )
        }
        Spacer(modifier = Modifier.size(10.dp))
        // Padding comes before height, so each field gets exactly 44dp and the row takes 64dp in
        // all, with 10dp above and below.
        Row(
            modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 5.dp, vertical = 10.dp)     // cria espaços em cima/baixo/direita/esquerda
            .height(44.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            // The clip comes before the background so the white fill keeps the 4dp rounded
            // corners. The padding comes last so the text sits 12dp and 14dp inside the gray
            // border.
            BasicTextField(
                value="",
                onValueChange={},
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .clip(RoundedCornerShape(4.dp))
                    .background(Color.White)
                    .border(
                        width = 1.dp,
                        color = Color.Gray,
                        shape = RoundedCornerShape(4.dp)
                    )
                    .padding(horizontal = 12.dp, vertical = 14.dp),

                textStyle = TextStyle(
                    fontSize = 18.sp,
                ),
                keyboardOptions = KeyboardOptions.Default.copy(
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Done,// Ação do enter
                ),
                singleLine = true,
                decorationBox = { innerTextField ->
                    innerTextField()
                },
            )
            // Both fields have weight 1f, so they split the width left after this 10dp gap
            // equally.
            Spacer(modifier = Modifier.size(10.dp))
            // fillMaxHeight holds this field to the row's 44dp. readOnly keeps the keyboard from
            // editing the shown value.
            OutlinedTextField(
                value = "Nome",
                onValueChange = {},
                modifier = Modifier
                    .fillMaxHeight()
                    .weight(1f)
                    .clip(RoundedCornerShape(4.dp)),
                readOnly = true,
                textStyle = TextStyle(     // usado para definir o estilo da font do textfield
                    fontWeight = FontWeight(400)
                ),
                placeholder = {
                    Text(15.toString())
                },
                trailingIcon= {
                          Icon(
                              Icons.Default.KeyboardArrowDown, "contentDescription",
                          )
                },
            )
        }
        Spacer(modifier = Modifier.size(10.dp))
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 5.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ){
            // Each button has weight 1f, so the three share the width left after the two 10dp
            // spacers equally. The 1dp minimum lets the 14dp vertical content padding set the
            // height.
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = Orange700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno

            ){

            }
            Spacer(modifier = Modifier.size(10.dp))
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp)
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = Blue700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno
            ){
            }
            Spacer(modifier = Modifier.size(10.dp))
            Button(
                onClick = {},
                modifier= Modifier
                    .defaultMinSize(minWidth = 1.dp, minHeight = 1.dp) // define o tamanho mínimo do botão sem limitar o máximo
                    .weight(1f),
                shape = RoundedCornerShape(4.dp),
                colors= ButtonDefaults.buttonColors(
                    containerColor = Green700,
                ),
                contentPadding = PaddingValues(horizontal=15.dp, vertical=14.dp), // define o tamanho do padding interno
            ){

            }
        }
    }
}
