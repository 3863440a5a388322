/*
 * Renders a labelled header for a three-step registration flow, pairing a localized step title
 * with a progress bar that tracks the step number.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R

// Shows the current step's title above a progress bar filled to step / 3.
@Composable
private fun StepIndicatorBar(step: Int) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // Any step other than 1 or 2, including 0, negative values or values above 3, falls back
        // to the third title.
        val stepTitle = when (step) {
            1 -> R.string.vle_step_1_title
            2 -> R.string.vle_step_2_title
            else -> R.string.vle_step_3_title
        }
        Text(
            text = stringResource(stepTitle),
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.titleMedium,
        )
        // Step 2 gives 2 / 3f, about 0.67, and the float divisor keeps this from truncating to 0
        // as integer division would.
        LinearProgressIndicator(
            progress = { step / 3f },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
