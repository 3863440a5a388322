/*
 * Two private composables build parts of a registration form: a read-only picker that turns rows
 * of state data into a menu, and a card that sums up a linked record's approval. Apart from the
 * dropdown's own expanded flag, neither keeps state. The chosen key leaves through onSelectState
 * and the check request through onCheckApproval, so the caller owns the selection, the checking
 * flag and the banner text and must pass their new values back in. The card's colors all depend on
 * one approval comparison.
 */
package tech.dorbevex.retailer.ui.vle

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExposedDropdownMenu
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.dorbevex.retailer.R
import tech.dorbevex.retailer.core.model.VleRecordDto
import tech.dorbevex.retailer.core.ui.theme.statusSuccess
import tech.dorbevex.retailer.core.ui.theme.statusSuccessContainer
import tech.dorbevex.retailer.core.ui.theme.statusWarning
import tech.dorbevex.retailer.core.ui.theme.statusWarningContainer
import tech.dorbevex.retailer.ui.dashboard.StatusPill

// Composables for the VLE registration screen: a state dropdown field
// and a card that shows a linked VLE with its approval status.

@Composable
private fun StateDropdownField(states: List<List<String>>, selected: String, onSelectState: (String) -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Each row is read as key then name, and the label becomes "name (key)" when a name exists,
    // else the key alone. For example, selected "KA" with row ["KA","Karnataka"] shows "Karnataka
    // (KA)". If no row's first element matches, the raw selected string is shown.
    val selectedStateLabel = states.find { it.firstOrNull() == selected }?.let {
        if (it.size >= 2) "${it[1]} (${it[0]})" else it[0]
    } ?: selected

    // Tapping the anchor toggles the menu open or shut, and a dismiss or a pick closes it.
    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded }
    ) {
        // Typed input is ignored because the field is read-only, so the shown text changes only
        // when the caller passes a new selected value.
        OutlinedTextField(
            value = selectedStateLabel,
            onValueChange = {
            },
            readOnly = true,
            label = { Text("Select State") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .menuAnchor(MenuAnchorType.PrimaryNotEditable)
                .fillMaxWidth()
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Menu labels fall back to the key when a row has no name, giving "key (key)", unlike
            // the field label above, which shows the key alone in that case.
            states.forEach { item ->
                val key = item.firstOrNull() ?: ""
                // Only the key, not the label, goes to onSelectState, and the menu closes after
                // the pick.
                DropdownMenuItem(
                    text = { Text("${item.getOrNull(1) ?: key} (${key})") },
                    onClick = {
                        onSelectState(key)
                        expanded = false
                    },
                    contentPadding = ExposedDropdownMenuDefaults.ItemContentPadding
                )
            }
        }
    }
}

@Composable
private fun LinkedVleCard(
    dto: VleRecordDto,
    isChecking: Boolean,
    approvalBanner: String?,
    onCheckApproval: () -> Unit
) {
    // The comparison ignores case, so "approved" also counts, and any other value picks the
    // warning colors for both the card and the title.
    val approved = dto.approval.equals("APPROVED", true)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = if (approved) statusSuccessContainer else statusWarningContainer)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Text(
                    text = stringResource(R.string.vle_linked_title),
                    style = MaterialTheme.typography.titleMedium,
                    color = if (approved) statusSuccess else statusWarning,
                    fontWeight = FontWeight.Bold
                )
                // The pill gets the raw approval value, not the case-folded result.
                StatusPill(dto.approval)
            }
            Text("VLE ID: ${dto.id}", fontWeight = FontWeight.SemiBold)
            // The last-checked line is hidden when that value is null or blank.
            if (!dto.checked.isNullOrBlank()) {
                Text("Last Checked: ${dto.checked}", style = MaterialTheme.typography.bodySmall)
            }
            // The banner shows only when the caller supplies non-blank text.
            if (!approvalBanner.isNullOrBlank()) {
                Text(approvalBanner, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.Medium)
            }

            // The button appears only when the record allows a check. While isChecking is true it
            // is disabled, so repeat taps cannot fire onCheckApproval again.
            if (dto.canCheckApproval) {
                OutlinedButton(
                    onClick = onCheckApproval,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !isChecking
                ) {
                    Text(if (isChecking) "Checking..." else "Check Approval")
                }
            }
        }
    }
}
