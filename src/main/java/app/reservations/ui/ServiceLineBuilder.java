/*
 * Turns a reservation's stored services string into display lines for a summary. It builds one
 * line per service found in the database, followed by a total line when at least one was found.
 */
package app.reservations.ui;

import android.content.ContentValues;
import android.content.Context;

import gmin.app.reservations.hr3.free.R;
import model.SelectedService;

import java.util.ArrayList;

public class ServiceLineBuilder {
    /**
     * Name given to the total line so it can be told apart from the per-service lines.
     */
    public final String totalLabel;

    public ServiceLineBuilder() {
        totalLabel = "S00R00U00N";
    }

    /**
     * Builds a UI representation of services:
     * - one line per service,
     * - one total line if any service is present.
     */
    public ArrayList<ServiceLine> buildServiceLines(
            Context context,
            DatabaseHelper2 store,
            String servicesContent
    ) {
        // Each found service adds one line; services whose lookup returns null or no values are
        // skipped and do not count toward the totals.
        ArrayList<ServiceLine> serviceLines = new ArrayList<>();

        String priceFormatPattern = "%.2f";
        // The currency is the first token of the payment-units setting, split on commas or spaces,
        // with a leading space; for example "EUR, USD" gives " EUR".
        String currencyUnit =
                " " +
                        ConfigDatabaseSetup
                                .lookupConfigValue(context, context.getString(R.string.appCfg_paymentUnits))
                                .trim()
                                .split("[,\\ ]")[0];

        boolean hasValidLines = false;
        int totalDurationMinutes = 0;
        double totalPrice = 0;

        ArrayList<SelectedService> parsedServices =
                ReservationDb.parseServices(servicesContent);

        for (SelectedService selectedService : parsedServices) {

            ContentValues service =
                    ServiceDb.getValuesById(
                            selectedService.getServiceId(),
                            context,
                            store
                    );

            if ((service == null) || (service.size() <= 0)) {
                continue;
            }

            double lineTotal;

            // A selected price of -1 means none was set, so the service's catalog price is used
            // instead.
            if (selectedService.getPrice() != -1) {
                lineTotal = selectedService.getPrice();
            } else {
                lineTotal =
                        service.getAsDouble(context.getString(R.string.tc_srvc_price));
            }

            totalPrice += lineTotal;

            totalDurationMinutes +=
                    service.getAsInteger(context.getString(R.string.tc_srvc_def_dur_mins));

            int durationMinutes =
                    service.getAsInteger(context.getString(R.string.tc_srvc_def_dur_mins));

            // The line amount is the raw double text, for example 25.0, and the duration always
            // comes from the service's default duration.
            String description =
                    DateFormatter.formatDurationText(context, durationMinutes)
                            + " / "
                            + lineTotal
                            + " "
                            + currencyUnit;

            // Per-service lines carry price 0 and duration 1; only the total line carries the
            // summed price.
            serviceLines.add(
                    new ServiceLine(
                            service.getAsString(context.getString(R.string.tc_srvc_name)),
                            description,
                            0d,
                            selectedService.getServiceId(),
                            1
                    )
            );

            hasValidLines = true;
        }

        if (hasValidLines) {
            // Whole totals print without decimals and others with two in the default locale; for
            // example 40.0 becomes "40" and 12.5 becomes "12.50".
            String description =
                    DateFormatter.formatDurationText(context, totalDurationMinutes)
                            + " / "
                            + String.format(
                            (totalPrice % 1d == 0) ? "%.0f" : priceFormatPattern,
                            totalPrice
                    )
                            + currencyUnit;

            // The total line uses id -1 and the summed price, and it is appended after all service
            // lines.
            serviceLines.add(
                    new ServiceLine(
                            totalLabel,
                            description,
                            totalPrice,
                            -1,
                            1
                    )
            );
        }

        validateLines(serviceLines);

        return serviceLines;
    }

    private void validateLines(ArrayList<ServiceLine> serviceLines) {
        for (ServiceLine serviceLine : serviceLines) {
        }
    }
}
