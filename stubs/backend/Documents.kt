// Stand-in for the backend's documents: the customer's bills with their PDFs (current and older v12 paths)
// the postbox messages with their attachments, and the message board's promotions of a contract.
package backend

internal class Documents {

    /** GET customers/{customerId}/bills/{billId} (Accept application/pdf): the bill as a PDF. */
    fun billPdf(customer: Customer, billId: String): Reply {
        val bill = customer.bills.firstOrNull { it.id == billId }
            ?: return standardError(404, 404, "Rechnung nicht gefunden.")
        return pdf("${bill.name} - ${bill.number.orEmpty()} - Zeitraum ${bill.period}" +
            if (bill.type == "ITEMIZED_STATEMENT") "" else " - Betrag " + String.format(java.util.Locale.GERMAN, "%.2f EUR", bill.amount))
    }

    /** GET v12/customers/{customerId}/bills (Result<List<Bill>>): the older app knows invoices (BILL) and statements (EVN) only. */
    fun legacyBills(customer: Customer): Reply = ok(customer.bills.sortedByDescending { it.date }.mapNotNull { bill ->
        val type = LEGACY_TYPES[bill.type] ?: return@mapNotNull null
        mapOf(
            "id" to bill.id, "number" to bill.number, "name" to bill.name, "date" to bill.date,
            "period" to bill.period, "amount" to bill.amount, "type" to type,
        )
    })

    /** GET customers/{customerId}/postbox/messages: the messages, newest first. */
    fun postBoxMessages(customer: Customer): Reply = ok(customer.postbox.sortedByDescending { it.date }.map {
        mapOf("id" to it.id, "date" to dateTime(it.date), "subject" to it.subject)
    })

    /** GET customers/{customerId}/postbox/messages/{messageId}: a message with its attachments. */
    fun postBoxMessage(customer: Customer, messageId: String): Reply {
        val message = customer.postbox.firstOrNull { it.id == messageId }
            ?: return standardError(404, 404, "Nachricht nicht gefunden.")
        return ok(mapOf(
            "id" to message.id, "date" to dateTime(message.date), "subject" to message.subject, "body" to message.body,
            "attachments" to message.attachments.map {
                mapOf("id" to it.id, "fileName" to it.fileName, "mimeType" to it.mimeType,
                    "fileSize" to attachmentPdf(message, it).body.length)
            },
        ))
    }

    /** GET customers/{customerId}/postbox/messages/{messageId}/attachments/{attachmentId} (application/pdf). */
    fun postBoxAttachment(customer: Customer, messageId: String, attachmentId: String): Reply {
        val message = customer.postbox.firstOrNull { it.id == messageId }
        val attachment = message?.attachments?.firstOrNull { it.id == attachmentId }
            ?: return standardError(404, 404, "Anhang nicht gefunden.")
        return attachmentPdf(message, attachment)
    }

    /** GET customers/{customerId}/contracts/{contractId}/message-board/messages: the contract's promotions. */
    fun boardMessages(contract: Contract): Reply = ok(contract.messageBoard.mapIndexed { index, message ->
        mapOf(
            "id" to message.id, "title" to message.subject, "description" to message.summary,
            "action" to message.action?.let { mapOf("label" to it.label, "url" to it.url) },
            "trackingData" to boardTracking(message, index),
        )
    })

    /** GET customers/{customerId}/contracts/{contractId}/message-board/messages/{messageId}: a promotion with its text. */
    fun boardMessage(contract: Contract, messageId: String): Reply {
        val index = contract.messageBoard.indexOfFirst { it.id == messageId }
        if (index < 0) return standardError(404, 404, "Nachricht nicht gefunden.")
        val message = contract.messageBoard[index]
        return ok(mapOf(
            "id" to message.id, "title" to message.subject, "description" to message.summary,
            "legacyMessageContent" to mapOf("bodyHtml" to message.body),
            "action" to message.action?.let { mapOf("label" to it.label, "url" to it.url) },
            "trackingData" to boardTracking(message, index),
        ))
    }

    private fun boardTracking(message: BoardMessage, index: Int) = mapOf(
        "templateName" to message.type, "listPosition" to "${index + 1}", "variant" to "default",
        "customerProcess" to message.action?.businessProcess,
    )

    private fun attachmentPdf(message: PostBoxMessage, attachment: Attachment) =
        pdf("${attachment.fileName} - ${message.subject} - ${message.date}", attachment.size)

    private fun dateTime(date: String) = "${date}T09:00:00+01:00"

    companion object {
        private val LEGACY_TYPES = mapOf("MONTHLY_INVOICE" to "BILL", "ONE_TIME_INVOICE" to "BILL", "TOTAL_INVOICE" to "BILL", "ITEMIZED_STATEMENT" to "EVN")

        /** A one-page PDF (1.4) showing [text], written with its cross-reference table; a comment fills it up to [size] bytes. */
        fun pdf(text: String, size: Int = 0): Reply {
            val line = text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                .map { if (it.code < 128) it else '?' }.joinToString("")
            val content = "BT /F1 12 Tf 50 780 Td ($line) Tj ET"
            val objects = listOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length ${content.length} >>\nstream\n$content\nendstream",
            )
            // The cross-reference table's offset grows with the fill and may gain digits: the file is
            // measured again until it has the size.
            var fill = 0
            var file = pdfFile(objects, fill)
            repeat(3) {
                if (file.length != size && fill + size - file.length >= 0) {
                    fill += size - file.length
                    file = pdfFile(objects, fill)
                }
            }
            // Where the offset gains a digit, no fill meets the size: newlines at the end make up the byte it skips.
            if (file.length > size && fill > 0) file = pdfFile(objects, fill - 1)
            file += "\n".repeat(maxOf(0, size - file.length))
            return Reply(200, file, mapOf("Content-Type" to "application/pdf"))
        }

        /** The PDF's header, a comment line of [fill] bytes, the [objects] and their cross-reference table. */
        private fun pdfFile(objects: List<String>, fill: Int): String {
            val out = StringBuilder("%PDF-1.4\n")
            out.append(if (fill > 1) "%" + " ".repeat(fill - 2) + "\n" else "\n".repeat(fill))
            val offsets = objects.mapIndexed { index, body ->
                out.length.also { out.append("${index + 1} 0 obj\n$body\nendobj\n") }
            }
            val xref = out.length
            out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { out.append(String.format("%010d 00000 n \n", it)) }
            out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return out.toString()
        }
    }
}
