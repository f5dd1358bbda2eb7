package de.talvovio.meincongstar.features.contracts.mars

/**
 * Answer of activating a contract's SIM card; a successful status is the activation.
 */
class ActivateContractResponse
