package de.talvovio.meincongstar.core.network.mars.bankaccount

/** The backend refused an IBAN as invalid (iban/validate answered 400). */
class InvalidIbanError : Exception("invalid IBAN")
