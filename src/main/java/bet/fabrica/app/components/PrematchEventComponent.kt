/*
 * Draws one prematch event in Compose: a divider, then a left column with the home and away team
 * rows and a date line, and a right area with one button per odd. Whether team badges are shown
 * comes from the showTeamBadges flow on LocalAuth. The team rows and teamRowIndent both collect
 * that flow, so toggling it recomposes the rows and shifts the date line together. Taps on team
 * names and on the date line call onClick. Taps on odds reach onOddClick unless the odd is
 * suspended.
 */
package bet.fabrica.app.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import bet.fabrica.app.LocalAuth
import bet.fabrica.app.PrematchGridItemEvent
import bet.fabrica.app.PrematchOddItem
import bet.fabrica.app.state.ThemeColors
import bet.fabrica.app.ui.theme.gray950
import bet.fabrica.app.ui.theme.orange500
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade

/**
 * Returns 20.dp, the badge image width, while badges are shown and 0.dp otherwise. The 4.dp spacer
 * after the badge is not counted, so the date line starts 4.dp left of the team names.
 */
@Composable
fun teamRowIndent(): Dp =
    if (LocalAuth.current.showTeamBadges.collectAsState().value) 20.dp else 0.dp

@Composable
fun PrematchTeamRow(
    name: String,
    image: String,
    earlyPayout: Boolean = false,
    onClick: () -> Unit,
) {
    // collectAsState subscribes during composition, so a change to the flag recomposes this row.
    val showBadges = LocalAuth.current.showTeamBadges.collectAsState().value
    Row(
        modifier = Modifier.padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showBadges) {
            // Coil loads the image URL asynchronously and fades it in. The team name serves as its
            // content description.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current).data(image).crossfade(true).build(),
                contentDescription = name,
                modifier = Modifier.height(20.dp).width(20.dp)
            )
            Spacer(modifier = Modifier.size(4.dp))
        }
        // weight(1f, false) lets a long name shrink to one ellipsized line without taking spare
        // width. The P.A tag therefore sits right after the name rather than at the far end. Only
        // the text is clickable, not the badge or the tag.
        Text(
            name,
            modifier = Modifier
                .weight(1f, false)
                .clickable { onClick() },
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.typography.titleMedium,
        )
        // Only the away row can show this tag, because the home row is always passed false.
        if (earlyPayout) {
            Spacer(modifier = Modifier.size(4.dp))
            Box(
                modifier = Modifier
                    .background(orange500, RoundedCornerShape(3.dp))
                    .padding(horizontal = 5.dp, vertical = 1.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    "P.A",
                    color = Color.White,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
    }
}

@Composable
fun PrematchOddsRow(
    theme: ThemeColors,
    eventId: String,
    odds: List<PrematchOddItem>,
    onOddClick: (PrematchOddItem) -> Unit = {},
) {
    val authModel = LocalAuth.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        for (odd in odds) {
            // The selection lookup is keyed by event id and odd id as strings, and its result
            // picks theme.secondary or gray950 for the button.
            val selected = authModel.observeSelectedHunch(eventId, odd.id.toString())
            // A suspended odd still gets a button of equal weight, so the layout does not jump.
            // Its click is ignored, and a lock icon replaces the price.
            Button(
                onClick = {
                    if (!odd.suspended)
                        onOddClick(odd)
                },
                shape = RoundedCornerShape(4.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = if (selected) theme.secondary else gray950,
                    contentColor = theme.secondaryText,
                ),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 25.dp),
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight()
            ) {
                if (!odd.suspended) {
                    Text(odd.cotation, style = MaterialTheme.typography.titleMedium)
                } else {
                    Icon(Icons.Filled.Lock, contentDescription = null)
                }
            }
        }
    }
}

@Composable
fun PrematchEventItemView(
    theme: ThemeColors,
    item: PrematchGridItemEvent,
    onClick: () -> Unit = {},
    onOddClick: (PrematchOddItem) -> Unit = {},
) {
    // Each item draws its own divider on top, so a list shows a line above every event, including
    // the first.
    HorizontalDivider(thickness = 1.dp)
    Spacer(modifier = Modifier.size(5.dp))

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight()
            .padding(horizontal = 3.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The 0.6 and 0.4 weights split the row width 60:40 between the teams column and the odds.
        Column(
            modifier = Modifier.weight(0.6f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            PrematchTeamRow(item.home, item.home_img, false, onClick)
            PrematchTeamRow(item.away, item.away_img, item.early_payout, onClick)

            Spacer(modifier = Modifier.size(3.dp))

            // Shows human_datetime, two spaces, a plus sign and count_odd; a count of 42 ends the
            // line with "  +42". The start padding keeps the line aligned with the badge column.
            Text(
                item.human_datetime + "  +" + item.count_odd,
                modifier = Modifier
                    .padding(start = teamRowIndent())
                    .clickable { onClick() },
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium,
            )
        }
        Row(
            modifier = Modifier
                .weight(0.4f)
                .wrapContentHeight(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The event id is converted to a string to match the key form used by the selection
            // lookup in PrematchOddsRow.
            PrematchOddsRow(theme, item.event_id.toString(), item.odds, onOddClick)
        }
    }
}
