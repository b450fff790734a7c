meters,3
