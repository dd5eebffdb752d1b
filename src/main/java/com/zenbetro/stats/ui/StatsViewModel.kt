/*
 * Exposes the aggregator's stats as a StateFlow that starts at an empty StatsSnapshot and keeps
 * the upstream running for five seconds after the last collector leaves.
 */
package com.zenbetro.stats.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenbetro.stats.domain.StatsAggregator
import com.zenbetro.stats.domain.StatsSnapshot
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn

class StatsViewModel @Inject constructor(
    statsAggregator: StatsAggregator,
) : ViewModel() {

    /**
     * Brief gaps in collection, such as a screen being recreated, don't restart the aggregator's
     * flow.
     */
    val stats: StateFlow<StatsSnapshot> = statsAggregator.observeStats()
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = StatsSnapshot(),
        )
}
