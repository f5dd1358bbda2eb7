package obfuscated

import android.graphics.Matrix

/**
 * Caches the matrix values and their inverse. Both are recomputed only after invalidate().
 */
internal class MatrixCache<T>(
    private val updater: T.(Matrix) -> Unit
) {
    private var matrixDirty = true
    private var matrixValues: FloatArray? = null
    private var matrix: Matrix? = null

    private var previousMatrix: Matrix? = null
    private var inverseValid = true
    private var inverseValues: FloatArray? = null
    private var inverseDirty = true

    /**
     * Returns the current matrix values, computing them iff the current
     * matrix is dirty (i.e. any of the properties have changed).
     */
    fun computeValues(matrixTarget: T): FloatArray {
        val values = matrixValues ?: createMatrixValues().also {
            matrixValues = it
        }
        if (matrixDirty) {
            val matrix = matrix ?: Matrix().also {
                matrix = it
            }
            matrixTarget.updater(matrix)
            // Matrix.equals compares contents, so values are copied only when the result changed.
            if (previousMatrix == null || matrix != previousMatrix) {
                matrix.copyToArray(values)
                // The two matrices are swapped. The next update writes into the older one and can
                // be compared with the latest.
                this.matrix = previousMatrix
                previousMatrix = matrix
            }

            matrixDirty = false
        }
        return values
    }

    /**
     * Returns the inverse matrix values, computing them iff the current
     * inverse matrix is dirty (i.e. any of the properties have changed).
     * Returns `null` if the matrix is not invertible.
     */
    fun inverseFor(matrixTarget: T): FloatArray? {
        val inverse = inverseValues ?: createMatrixValues().also {
            inverseValues = it
        }
        if (inverseDirty) {
            // This may refresh the matrix first, clearing matrixDirty as well.
            val values = computeValues(matrixTarget)
            inverseValid = androidx.compose.ui.platform.o.a(values, inverse)
            inverseDirty = false
        }
        return if (inverseValid) inverse else null
    }

    fun invalidate() {
        matrixDirty = true
        inverseDirty = true
    }
}
