package app.challenges

import app.challenges3.Location
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class LocationMapper : RetrofitMapper<Location, RetrofitLocation> {

    /**
     * Named arguments keep latitude and longitude from swapping.
     */
    override fun mapFromRetrofit(entity: RetrofitLocation) = Location(
            latitude = entity.latitude,
            longitude = entity.longitude
    )

    /**
     * RetrofitLocation declares longitude first, and named arguments keep that order safe.
     */
    override fun mapToRetrofit(entity: Location) = RetrofitLocation(
            longitude = entity.longitude,
            latitude = entity.latitude
    )
}
