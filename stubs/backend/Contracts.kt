// Stand-in for the backend's contract status calls: activating a contract's SIM card (current and v12 paths), the customer's legitimation status and a contract's eSIM profile.
package backend

internal class Contracts {

    /**
     * POST customers/{customerId}/contracts/{id}/activate and its v12 form: a SIM card waiting for
     * its activation is activated; the contract then shows ACTIVATION_REQUESTED. Refused with 412
     * while the customer's identity is not confirmed, with 409 when the SIM card needs no activation.
     */
    fun activate(customer: Customer, contract: Contract): Reply {
        if (!customer.legitimated) return standardError(412, 412, "Deine Identität ist noch nicht bestätigt.")
        if (!contract.canActivateSim) return standardError(409, 409, "Diese SIM-Karte muss nicht aktiviert werden.")
        contract.canActivateSim = false
        contract.stateCode = ACTIVATION_REQUESTED
        return ok(emptyMap<String, Any>())
    }

    /** GET customers/{customerId}/legitimation-status (LegitimationStatusDto): a pending one with its PostIdent data. */
    fun legitimationStatus(customer: Customer): Reply = ok(
        mapOf(
            "status" to if (customer.legitimated) "LEGITIMATED" else "PENDING",
            "pendingLegitimation" to customer.pendingLegitimation?.takeUnless { customer.legitimated },
        )
    )

    /**
     * GET customers/{customerId}/contracts/{contractId}/esim?eSIMSupported= (ESimDto): an eSIM
     * waiting for its activation is handed to a phone that supports eSIM as activation code, to
     * any other phone as the address of the page with its QR code.
     */
    fun eSim(contract: Contract, call: Call): Reply {
        if (contract.simType != "ESIM" || !contract.canActivateSim) return standardError(404, 404, "Für diesen Vertrag gibt es kein eSIM-Profil.")
        val supported = call.query("eSIMSupported").toBoolean()
        return ok(
            mapOf(
                "activationCode" to if (supported) "LPA:1\$smdp.example.org\$${contract.contractNumber}" else null,
                "qrCodeUrl" to if (supported) null else "https://esim.example.org/qr?contract=${contract.id}",
            )
        )
    }

    private companion object {
        /** Status code of ACTIVATION_REQUESTED. */
        const val ACTIVATION_REQUESTED = 10
    }
}
