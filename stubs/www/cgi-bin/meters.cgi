unit,description,value
V,Phase A voltage,230150
A,Phase A current,12345
kW,Active power,2841
