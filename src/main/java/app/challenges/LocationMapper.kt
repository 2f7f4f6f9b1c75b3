/*
 * Converts coordinates between domain and wire form.
 */
package app.challenges

import app.challenges3.Location2 as Location
import com.melvetor.api.retrofit.base.RetrofitMapper

internal class LocationMapper : RetrofitMapper<Location, RetrofitLocation> {

    override fun toDomain(entity: RetrofitLocation) = Location(
            latitude = entity.latitude,
            longitude = entity.longitude
    )

    /**
     * Named arguments keep the wire type's longitude-first parameter order from swapping the two
     * values.
     */
    override fun toRetrofit(entity: Location) = RetrofitLocation(
            longitude = entity.longitude,
            latitude = entity.latitude
    )
}
