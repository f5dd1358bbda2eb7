package de.talvovio.meincongstar.features.recommend.detail
